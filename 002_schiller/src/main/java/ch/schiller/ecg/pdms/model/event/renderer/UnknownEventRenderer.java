package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.UnknownEvent;

/**
 * Renderer for {@link UnknownEvent}s: events whose type this software does not know. The first
 * text shows the raw event id.
 */
public class UnknownEventRenderer extends AbstractEventTypeRenderer<UnknownEvent> {

    public UnknownEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.UNKNOWN;
    }

    @Override
    public String getEventText1(UnknownEvent event) {
        // Upper-case hex with at least four digits, e.g. id 26 gives "0x001A"; longer ids are not
        // cut.
        return String.format("0x%04X", event.getEventId());
    }

    @Override
    public String getEventText2(UnknownEvent event) {
        // Unknown events have no second text; callers get null.
        return null;
    }
}
