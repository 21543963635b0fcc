/*
 * Maps internal EResolution levels to the millivolt, microvolt and nanovolt unit labels used in
 * the file. It also derives integer factors for converting sample values between resolutions.
 */
package ch.schiller.ecg.fileformat.aecg.entity.person;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.meta.Resolution;

import java.util.NoSuchElementException;

public enum EAcgScale {
    Unit_mV("mV", EResolution.MILLI),
    Unit_uV("uV", EResolution.MICRO),
    Unit_nV("nV", EResolution.NANO);

    private final String unit;
    private final EResolution resolution;

    EAcgScale(String unit, EResolution resolution) {
        this.unit = unit;
        this.resolution = resolution;
    }

    /**
     * Scans constants in declaration order (mV, uV, nV) and returns the first whose resolution has
     * an orderOfMagnitude not greater than the requested one. Declaration order therefore decides
     * which constant wins. If none qualifies, NoSuchElementException is thrown.
     */
    public static EAcgScale getFromSemaResolution(EResolution resolution) {
        for (EAcgScale acgScale : values()) {
            if (acgScale.resolution.orderOfMagnitude() <= resolution.orderOfMagnitude()) {
                return acgScale;
            }
        }
        throw new NoSuchElementException("Unknown resolution: " + resolution);
    }

    public String getUnit() {
        return unit;
    }

    public EResolution getResolution() {
        return resolution;
    }

    /**
     * Converts the integer 1 from the source resolution into a resolution built from 1 and this
     * constant's EResolution, and returns the integer that 1 becomes.
     */
    public int convertFactorFrom(Resolution sourceResolution) {
        return sourceResolution.convertIntToResolution(1, Resolution.create(1, resolution));
    }
}
