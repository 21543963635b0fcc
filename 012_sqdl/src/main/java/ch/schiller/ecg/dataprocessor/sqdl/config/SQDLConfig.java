/*
 * Holds the settings for the native QRS filter: fixed signal metadata plus a mutable HR interval
 * count, algorithm and detection mode, which default to 4, QDLSTD and STANDARD. QRSDetector builds
 * one per input metadata and overrides all three settings. equals and hashCode cover all four
 * fields, so configs compare by value. Because setters change the hash, a config must not be
 * mutated while it is a key in a hash-based collection.
 */
package ch.schiller.ecg.dataprocessor.sqdl.config;

import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Objects;

public final class SQDLConfig {

    private static final short DEFAULT_NBR_OF_INTERVALS = 4;
    private static final EQRSDetectorAlgorithm DEFAULT_ALGORITHM = EQRSDetectorAlgorithm.QDLSTD;
    private static final EDetectionMode DEFAULT_MODE = EDetectionMode.STANDARD;

    private final SignalMetaData2D dataInfo;

    private short numberOfIntervalsForHR;
    private EQRSDetectorAlgorithm qrsDetectorAlgorithm;
    private EDetectionMode detectionMode;

    /**
     * dataInfo is not null-checked. getFrequency and getSampleResolution throw
     * NullPointerException if it is null.
     */
    public SQDLConfig(SignalMetaData2D dataInfo) {
        this.dataInfo = dataInfo;
        this.numberOfIntervalsForHR = DEFAULT_NBR_OF_INTERVALS;
        this.qrsDetectorAlgorithm = DEFAULT_ALGORITHM;
        this.detectionMode = DEFAULT_MODE;
    }

    public SignalMetaData2D getDataInfo() {
        return this.dataInfo;
    }

    public SamplingFrequency getFrequency() {
        return this.dataInfo.getSamplingFrequency();
    }

    public short getNumberOfIntervalsForHR() {
        return this.numberOfIntervalsForHR;
    }

    public void setNumberOfIntervalsForHR(short numberOfIntervalsForHR) {
        this.numberOfIntervalsForHR = numberOfIntervalsForHR;
    }

    public EQRSDetectorAlgorithm getQrsDetectorAlgorithm() {
        return this.qrsDetectorAlgorithm;
    }

    public void setQrsDetectorAlgorithm(EQRSDetectorAlgorithm qrsDetectorAlgorithm) {
        this.qrsDetectorAlgorithm = qrsDetectorAlgorithm;
    }

    public EDetectionMode getDetectionMode() {
        return this.detectionMode;
    }

    public void setDetectionMode(EDetectionMode detectionMode) {
        this.detectionMode = detectionMode;
    }

    public Resolution getSampleResolution() {
        return this.dataInfo.getResolution();
    }

    /**
     * The copy shares the same dataInfo object. Setter calls on either copy afterwards do not
     * affect the other.
     */
    public SQDLConfig createCopy() {
        SQDLConfig config = new SQDLConfig(this.dataInfo);
        config.setDetectionMode(detectionMode);
        config.setNumberOfIntervalsForHR(numberOfIntervalsForHR);
        config.setQrsDetectorAlgorithm(qrsDetectorAlgorithm);
        return config;
    }

    @Override
    public int hashCode() {
        // With null dataInfo and null enums and 4 intervals: 3*83 = 249, 249*83+4 = 20671,
        // 20671*83 = 1715693, and 1715693*83 = 142402519.
        int hash = 3;
        hash = 83 * hash + (this.dataInfo != null ? this.dataInfo.hashCode() : 0);
        hash = 83 * hash + this.numberOfIntervalsForHR;
        hash = 83 * hash + (this.qrsDetectorAlgorithm != null ? this.qrsDetectorAlgorithm.hashCode() : 0);
        hash = 83 * hash + (this.detectionMode != null ? this.detectionMode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The class is final, so this matches an instanceof check apart from null.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SQDLConfig other = (SQDLConfig) obj;
        if (!Objects.equals(this.dataInfo, other.dataInfo)) {
            return false;
        }
        if (this.numberOfIntervalsForHR != other.numberOfIntervalsForHR) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is exact.
        if (this.qrsDetectorAlgorithm != other.qrsDetectorAlgorithm) {
            return false;
        }
        if (this.detectionMode != other.detectionMode) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SQDLConfig{" + "dataInfo=" + dataInfo + ", numberOfIntervalsForHR=" + numberOfIntervalsForHR + ", qrsDetectorAlgorithm=" + qrsDetectorAlgorithm + ", detectionMode=" + detectionMode + '}';
    }
}
