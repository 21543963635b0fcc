package ch.schiller.ecg.pdms.model;

/**
 * The factor is the number of units per meter, so Meter is 1 and 1 m gives 3.2808 ft.
 */
public enum EAltitude {
    Meter(1),
    Feet(3.2808f);

    private final float factor;

    EAltitude(float factor) {
        this.factor = factor;
    }

    /**
     * The conversion factor from meters to that unit
     * Example 1 meter are 3.2808 ft
     *
     * @return the conversion factor
     */
    public float getFactor() {
        return factor;
    }

    /**
     * Converts meters to feet
     *
     * @param meter
     * @return the corresponding value in feet
     */
    public static float meterToFeet(float meter) {
        // Uses the Feet factor regardless of the receiver, so 100 m gives about 328.08 ft.
        return meter * EAltitude.Feet.factor;
    }

    /**
     * Converts feet to meter
     *
     * @param feet
     * @return the corresponding value in meter
     */
    public static float feetToMeter(float feet) {
        // Inverse of meterToFeet; a float round trip may differ from the input in the last digits.
        return feet / EAltitude.Feet.factor;
    }
}
