/*
 * Bundles the five SAECG settings into one immutable value with value-based equality, so two
 * configs with the same enum choices are equal and hash alike. createCopy builds a new instance
 * over the same enum constants.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import java.util.Objects;

/**
 * All SAECG configuration parameters
 */
public class SaEcgConfig{
    private final ESaEcgMaxBeats maxBeats;
    private final ESaEcgCorrelationThreshold correlationThreshold;
    private final ESaEcgMasterLead masterlead;
    private final ESaEcgNoiseThreshold noiseThreshold;
    private final ESaEcgFilter filter;

    /**
     * No argument is checked, so any field may be null; equals, hashCode and toString all accept
     * null fields.
     */
    public SaEcgConfig(ESaEcgMaxBeats maxBeats, ESaEcgCorrelationThreshold correlationThreshold, ESaEcgMasterLead masterlead, ESaEcgNoiseThreshold noiseThreshold, ESaEcgFilter filter) {
        this.maxBeats = maxBeats;
        this.correlationThreshold = correlationThreshold;
        this.masterlead = masterlead;
        this.noiseThreshold = noiseThreshold;
        this.filter = filter;
    }

    public ESaEcgMaxBeats getMaxBeats() {
        return maxBeats;
    }

    public ESaEcgCorrelationThreshold getCorrelationThreshold() {
        return correlationThreshold;
    }

    public ESaEcgMasterLead getMasterlead() {
        return masterlead;
    }

    public ESaEcgNoiseThreshold getNoiseThreshold() {
        return noiseThreshold;
    }

    public ESaEcgFilter getFilter() {
        return filter;
    }

    @Override
    public int hashCode() {
        // Combines the five fields with the multiplier 67 in declaration order; with every field
        // null each term is 0, giving 7·67^5 = 9450875749, which int overflow wraps to 860941157.
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.maxBeats);
        hash = 67 * hash + Objects.hashCode(this.correlationThreshold);
        hash = 67 * hash + Objects.hashCode(this.masterlead);
        hash = 67 * hash + Objects.hashCode(this.noiseThreshold);
        hash = 67 * hash + Objects.hashCode(this.filter);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // SaEcgConfig.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SaEcgConfig other = (SaEcgConfig) obj;
        // Enum constants are singletons, so reference comparison is enough for each field and also
        // handles nulls.
        if (this.maxBeats != other.maxBeats) {
            return false;
        }
        if (this.correlationThreshold != other.correlationThreshold) {
            return false;
        }
        if (this.masterlead != other.masterlead) {
            return false;
        }
        if (this.noiseThreshold != other.noiseThreshold) {
            return false;
        }
        if (this.filter != other.filter) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SaEcgConfig{" + "maxBeats=" + maxBeats + ", correlationThreshold=" + correlationThreshold + ", masterlead=" + masterlead + ", noiseThreshold=" + noiseThreshold + ", filter=" + filter + '}';
    }
    
    public SaEcgConfig createCopy() {
        // Every field is an enum constant, so the copy equals the original and shares all its
        // values.
        return new SaEcgConfig(maxBeats, correlationThreshold, masterlead, noiseThreshold, filter);
    }
    
}
