package ch.schiller.ecg.data.sample.meta;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

/**
 * Options for the power line filter. The frequency corresponds to the power line
 * frequency of the mains supply in the region where the device is used. The
 * frequency is NaN if the filter type is set to OFF.
 *
 */
public enum EPowerlineFilter {

    /**
     * NaN never equals itself, so callers must test for OFF by identity and not by comparing
     * frequencies.
     */
    OFF(0, Double.NaN),
    _50HZ_NOTCH(1, 50),
    _60HZ_NOTCH(2, 60),
    /**
     * The id values 0 to 3 are what fromId matches on, so renumbering changes how stored ids
     * decode.
     */
    _16_2ThirdHZ_NOTCH(3, 16.666);

    private final int id;
    private final double frequency;

    EPowerlineFilter(int id, double frequency) {
        this.id = id;
        this.frequency = frequency;
    }

    public int getId() {
        return id;
    }

    public double getFrequency() {
        return frequency;
    }

    @Nonnull
    public static EPowerlineFilter fromId(int id) {
        for (EPowerlineFilter powerlineFilter : EPowerlineFilter.values()) {
            if (powerlineFilter.getId() == id) {
                return powerlineFilter;
            }
        }
        throw new NoSuchElementException("No EPowerlineFilter with id " + id);
    }
}
