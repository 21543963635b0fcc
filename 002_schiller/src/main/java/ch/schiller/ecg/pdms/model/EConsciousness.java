/*
 * Levels of consciousness, each with a fixed integer code from 0 to 5 returned by getValue.
 */
package ch.schiller.ecg.pdms.model;

public enum EConsciousness {
    Undefined(0),
    Awake(1),
    Very_anxious(2),
    Somnolent(3),
    Senseless(4),
    Dead(5);

    private final int value;

    EConsciousness(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
