/*
 * Integer color constants that EEventType entries pass in; getEventColor returns COLOR_GREY when
 * an entry sets none.
 */
package ch.schiller.ecg.data.event;

final class EEventTypeColors {

    static final int COLOR_BLUE = 0x58fd;
    static final int COLOR_GREEN = 0x399439;
    static final int COLOR_GOLD = 0xc89700;
    static final int COLOR_RED = 0xbe2323;
    static final int COLOR_GREY = 0x6A7C8E;

    private EEventTypeColors() {
        // Nothing
    }
}
