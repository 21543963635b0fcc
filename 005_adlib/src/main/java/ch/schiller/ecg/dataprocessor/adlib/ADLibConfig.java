/*
 * Holds the fixed native-library settings and, per instance, the sampling frequency and amplitude
 * resolution that ADLibNative applies when it configures the native detector. The constructor
 * accepts only 250, 500 or 1000 Hz and throws otherwise, so any existing config has a supported
 * frequency. The static constants are the same for every instance and are read directly by
 * ADLibNative during setup. Equality, hashing and toString cover only the two instance fields, and
 * createCopy builds a new instance from them.
 */
package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

final class ADLibConfig {

    static final int VFIB_COMBINED = 506;
    static final int PROCESSING_MODE_DEFAULT = 0;
    static final int PROCESSING_MODE_MIN_DELAY = 2;
    static final byte ADL_MODE_REF = 1;
    static final byte ADL_MODE_ANN = 2;
    static final int SIGNAL_COUNT = 3;
    static final int RR_INTERVAL = 4;
    /**
     * Lead indices refer to positions in the three-value sample block fed to the library per
     * sample, so 0, 1 and 2 cover all SIGNAL_COUNT inputs; ADLibNative copies each list into a
     * direct int buffer.
     */
    static final List<Integer> QRS_LEADS = Collections.unmodifiableList(Arrays.asList(0, 1, 2));
    static final List<Integer> VF_LEADS = Collections.unmodifiableList(Arrays.asList(0, 1, 2));
    static final List<Integer> AF_LEADS = Collections.unmodifiableList(Arrays.asList(0, 1, 2));
    static final List<Integer> VCG_LEADS = Collections.unmodifiableList(Arrays.asList(0, 1, 2));

    /**
     * These switches are turned into 1 or 0 by ADLibNative before they reach the library.
     */
    static final boolean VFIB_DETECTION = false;
    static final boolean ASYS_DETECTION = true;
    static final boolean RHYTH_DETECTION = false;
    static final int VFIB_ALGORITHM = VFIB_COMBINED;
    static final int HRV_TACHY_LIMIT = 120;
    static final int ST_MEASUREMENT_POINT = 60;
    /**
     * ADLibNative applies this mode at start and restores it after briefly switching to
     * PROCESSING_MODE_MIN_DELAY when asystole begins.
     */
    static final int PROCESSING_MODE = PROCESSING_MODE_DEFAULT;

    private final SamplingFrequency samplingFrequency;
    private final Resolution resolution;

    ADLibConfig(SignalMetaData2D dataInfo) {
        this(dataInfo.getSamplingFrequency(), dataInfo.getResolution());
    }

    ADLibConfig(SamplingFrequency samplingFrequency, Resolution resolution) {
        // Every constructor path passes through this check, including createCopy and the metadata
        // constructor.
        if (samplingFrequency != SamplingFrequency._250HZ && samplingFrequency != SamplingFrequency._500HZ
            && samplingFrequency != SamplingFrequency._1000HZ) {
            // No config is attached because none has been built yet, so getMessage reports it as
            // not provided.
            throw new ADLibNativeException("Adlib only supports sampling frequencies of 250/500/1000Hz", null);
        }
        this.samplingFrequency = samplingFrequency;
        this.resolution = resolution;
    }

    SamplingFrequency getSamplingFrequency() {
        return samplingFrequency;
    }

    Resolution getResolution() {
        return resolution;
    }

    /**
     * Builds the copy through the validating constructor, sharing the same frequency and
     * resolution objects.
     */
    public ADLibConfig createCopy() {
        return new ADLibConfig(samplingFrequency, resolution);
    }

    @Override
    public int hashCode() {//TODO Überprüfen ob wirklich von allen Parametern abhängig
        // Combines both fields so that configs equal under equals get the same hash: 79 * (79 * 7
        // + hash(frequency)) + hash(resolution).
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.samplingFrequency);
        hash = 79 * hash + Objects.hashCode(this.resolution);
        return hash;
    }

    @Override
    public boolean equals(Object obj) { //TODO Überprüfen ob wirklich von allen Parametern abhängig
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class rather than instanceof, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ADLibConfig other = (ADLibConfig) obj;
        if (!Objects.equals(this.samplingFrequency, other.samplingFrequency)) {
            return false;
        }
        if (!Objects.equals(this.resolution, other.resolution)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ADLibConfig{" + "samplingFrequency=" + samplingFrequency + ", resolution=" + resolution + '}';
    }

}
