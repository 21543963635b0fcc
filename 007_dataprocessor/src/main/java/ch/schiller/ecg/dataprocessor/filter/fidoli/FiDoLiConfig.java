/*
 * Holds the settings of a FiDoLi filtering run and predicts the metadata the run will produce. The
 * settings are signal and sample counts, input and output frequency and resolution, the powerline,
 * lowpass, RNSF, ARBA and pacemaker options, and the signal ids. A new instance starts with
 * undefined frequencies and resolutions, every filter off and no signal ids; setters then fill it.
 * The copy constructor, equals and hashCode all cover the same twelve fields.
 * predictOutputMetaData builds the output metadata from the input metadata one step at a time,
 * reassigning the result after each derive call.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.ELowPassFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FiDoLiConfig {

    /**
     * Stays 0 under the default constructor; setSignalCount accepts only positive values, so 0
     * means it was never set.
     */
    private int signalCount;
    /**
     * No range check: any int, including a negative one, is stored.
     */
    private int sampleCount;
    /**
     * The frequencies and resolutions start as UNDEFINED; predictOutputMetaData compares the
     * output values against the input metadata.
     */
    private SamplingFrequency inputFrequency;
    private Resolution inputResolution;
    private SamplingFrequency outputFrequency;
    private Resolution outputResolution;
    private EPowerlineFilter powerlineFilter;
    private ELowPassFilter lowpassFilter;
    private ERNSFStrength rnsfStrength;
    private boolean enableARBA;
    /**
     * Used only by copying, equals, hashCode and toString, not by the metadata prediction.
     */
    private EPMProcessType pmProcessType;
    /**
     * An immutable empty list by default and an unmodifiable copy after setSignalIds, but a
     * modifiable ArrayList after the copy constructor.
     */
    private List<ISignal> signalIds;

    public FiDoLiConfig() {
        this.inputFrequency = SamplingFrequency.UNDEFINED;
        this.inputResolution = Resolution.UNDEFINED;
        this.outputFrequency = SamplingFrequency.UNDEFINED;
        this.outputResolution = Resolution.UNDEFINED;
        this.powerlineFilter = EPowerlineFilter.OFF;
        this.lowpassFilter = ELowPassFilter.OFF;
        this.rnsfStrength = ERNSFStrength.OFF;
        this.enableARBA = false;
        this.pmProcessType = EPMProcessType.PMOFF;
        this.signalIds = Collections.emptyList();
    }

    /**
     * @param fiDoLiConfig - FiDoLiConfig
     */
    public FiDoLiConfig(final FiDoLiConfig fiDoLiConfig) {
        // A null source throws NullPointerException at the first field read.
        this.signalCount = fiDoLiConfig.signalCount;
        this.sampleCount = fiDoLiConfig.sampleCount;
        this.inputFrequency = fiDoLiConfig.inputFrequency;
        this.inputResolution = fiDoLiConfig.inputResolution;
        this.outputFrequency = fiDoLiConfig.outputFrequency;
        this.outputResolution = fiDoLiConfig.outputResolution;
        this.powerlineFilter = fiDoLiConfig.powerlineFilter;
        this.lowpassFilter = fiDoLiConfig.lowpassFilter;
        this.rnsfStrength = fiDoLiConfig.rnsfStrength;
        this.enableARBA = fiDoLiConfig.enableARBA;
        this.pmProcessType = fiDoLiConfig.pmProcessType;
        // Only the signal id list is copied. All other values are assigned as they are, so
        // frequency and resolution objects are shared with the source.
        this.signalIds = new ArrayList<>(fiDoLiConfig.signalIds);
    }

    /**
     * @return enableARBA - boolean
     */
    public boolean isEnableARBA() {
        return this.enableARBA;
    }

    /**
     * @param enableARBA - boolean
     */
    public void setEnableARBA(final boolean enableARBA) {
        this.enableARBA = enableARBA;
    }

    /**
     * @return rnsfStrength - ERNSFStrength
     */
    public ERNSFStrength getRnsfStrength() {
        return this.rnsfStrength;
    }

    /**
     * @param rnsfStrength - ERNSFStrength
     */
    public void setRnsfStrength(final ERNSFStrength rnsfStrength) {
        this.rnsfStrength = rnsfStrength;
    }

    /**
     * @return this.inputFrequency - SamplingFrequency
     */
    public SamplingFrequency getInputFrequency() {
        return this.inputFrequency;
    }

    /**
     * @param inputFrequency - SamplingFrequency
     */
    public void setInputFrequency(final SamplingFrequency inputFrequency) {
        this.inputFrequency = inputFrequency;
    }

    /**
     * @return this.inputResolution - Resolution
     */
    public Resolution getInputResolution() {
        return this.inputResolution;
    }

    /**
     * @param inputResolution - Resolution
     */
    public void setInputResolution(final Resolution inputResolution) {
        this.inputResolution = inputResolution;
    }

    /**
     * @return this.outputFrequency - SamplingFrequency
     */
    public SamplingFrequency getOutputFrequency() {
        return this.outputFrequency;
    }

    /**
     * @param outputFrequency - SamplingFrequency
     */
    public void setOutputFrequency(final SamplingFrequency outputFrequency) {
        this.outputFrequency = outputFrequency;
    }

    /**
     * @return this.outputResolution - Resolution
     */
    public Resolution getOutputResolution() {
        return this.outputResolution;
    }

    /**
     * @param outputResolution - Resolution
     */
    public void setOutputResolution(final Resolution outputResolution) {
        this.outputResolution = outputResolution;
    }

    /**
     * @return this.signalIds - List<ISignal>
     */
    public List<ISignal> getSignalIds() {
        // Returns the stored list itself, not a copy; whether it can be modified depends on how it
        // was set.
        return signalIds;
    }

    /**
     * @param signalIds - List<ISignal>
     */
    public void setSignalIds(final List<ISignal> signalIds) {
        // Copying first keeps later changes to the caller's list out of this config; a null
        // argument makes the ArrayList constructor throw NullPointerException.
        this.signalIds = Collections.unmodifiableList(new ArrayList<>(signalIds));
    }

    /**
     * @return this.lowpassFilter - ELowPassFilter
     */
    public ELowPassFilter getLowpassFilter() {
        return this.lowpassFilter;
    }

    /**
     * @param outputStatusSMF - ELowPassFilter
     */
    public void setLowpassFilter(final ELowPassFilter outputStatusSMF) {
        this.lowpassFilter = outputStatusSMF;
    }

    /**
     * @return this.powerlineFilter - EPowerlineFilter
     */
    public EPowerlineFilter getPowerlineFilter() {
        return this.powerlineFilter;
    }

    /**
     * @param powerlineFilter - EPowerlineFilter
     */
    public void setPowerlineFilter(final EPowerlineFilter powerlineFilter) {
        this.powerlineFilter = powerlineFilter;
    }

    /**
     * @param sampleCount -int
     */
    public void setSampleCount(final int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /**
     * @return this.sampleCount = int
     */
    public int getSampleCount() {
        return this.sampleCount;
    }

    /**
     * @return this.signalCount - int
     */
    public int getSignalCount() {
        return signalCount;
    }

    /**
     * @param signalCount - int
     */
    public void setSignalCount(final int signalCount) {
        // Zero or a negative count throws and keeps the previous value; for example, 0 raises
        // IllegalArgumentException with "Invalid number of signals: 0".
        if(signalCount > 0){
            this.signalCount = signalCount;
        } else {
            throw new IllegalArgumentException("Invalid number of signals: " + signalCount);
        }
    }

    /**
     * @return pmProcessType - EPMProcessType
     */
    public EPMProcessType getPmProcessType() {
        return this.pmProcessType;
    }

    /**
     * @param pmProcessType - EPMProcessType
     */
    public void setPmProcessType(final EPMProcessType pmProcessType) {
        this.pmProcessType = pmProcessType;
    }

    /**
     * Starts at 5 and multiplies by 13 before adding each field. It uses the same fields that
     * equals compares, so equal configs always hash equally. ARBA adds 1 or 0, and a null object
     * adds 0 through Objects.hashCode.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + this.signalCount;
        hash = 13 * hash + this.sampleCount;
        hash = 13 * hash + Objects.hashCode(this.inputFrequency);
        hash = 13 * hash + Objects.hashCode(this.inputResolution);
        hash = 13 * hash + Objects.hashCode(this.outputFrequency);
        hash = 13 * hash + Objects.hashCode(this.outputResolution);
        hash = 13 * hash + Objects.hashCode(this.powerlineFilter);
        hash = 13 * hash + Objects.hashCode(this.lowpassFilter);
        hash = 13 * hash + Objects.hashCode(this.rnsfStrength);
        hash = 13 * hash + (this.enableARBA ? 1 : 0);
        hash = 13 * hash + Objects.hashCode(this.pmProcessType);
        hash = 13 * hash + Objects.hashCode(this.signalIds);
        return hash;
    }

    /**
     * Requires exactly the same runtime class, so a subclass instance is never equal. Enum fields
     * are compared by identity and the rest with Objects.equals, which treats two nulls as equal.
     * signalIds are compared as lists, so element order matters.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final FiDoLiConfig other = (FiDoLiConfig) obj;
        if (this.signalCount != other.signalCount) {
            return false;
        }
        if (this.sampleCount != other.sampleCount) {
            return false;
        }
        if (!Objects.equals(this.inputFrequency, other.inputFrequency)) {
            return false;
        }
        if (!Objects.equals(this.inputResolution, other.inputResolution)) {
            return false;
        }
        if (!Objects.equals(this.outputFrequency, other.outputFrequency)) {
            return false;
        }
        if (!Objects.equals(this.outputResolution, other.outputResolution)) {
            return false;
        }
        if (this.powerlineFilter != other.powerlineFilter) {
            return false;
        }
        if (this.lowpassFilter != other.lowpassFilter) {
            return false;
        }
        if (this.rnsfStrength != other.rnsfStrength) {
            return false;
        }
        if (this.enableARBA != other.enableARBA) {
            return false;
        }
        if (this.pmProcessType != other.pmProcessType) {
            return false;
        }
        if (!Objects.equals(this.signalIds, other.signalIds)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "FiDoLiConfig{" + "signalCount=" + signalCount + ", sampleCount=" + sampleCount + ", inputFrequency=" + inputFrequency + ", inputResolution=" + inputResolution + ", outputFrequency=" + outputFrequency + ", outputResolution=" + outputResolution + ", powerlineFilter=" + powerlineFilter + ", lowpassFilter=" + lowpassFilter + ", rnsfStrength=" + rnsfStrength + ", enableARBA=" + enableARBA + ", pmProcessType=" + pmProcessType + ", signalIds=" + signalIds + '}';
    }

    /**
     * Starts from the input metadata and applies only the changes the config implies. If the
     * resolution and frequency match and every option is off, the input metadata is returned
     * unchanged.
     */
    public SignalMetaData2D predictOutputMetaData(final SignalMetaData2D inputMetaData) {
        SignalMetaData2D outputMetaData = inputMetaData;
        
        // set resolution based on the given Config Parameters
        if (inputMetaData.getResolution() != this.getOutputResolution()) {
            // Compared with !=, so only the identical Resolution instance counts as unchanged.
            // With a default config, an input with a defined resolution comes out with resolution
            // UNDEFINED.
            outputMetaData = outputMetaData.derive(this.getOutputResolution());
        }
        
        // set output type of powerline filtering
        if (this.getPowerlineFilter() != EPowerlineFilter.OFF) {
            // With the filter OFF, the input's powerline entry is kept rather than overwritten
            // with OFF.
            outputMetaData = outputMetaData.derive(this.getPowerlineFilter());
        }
        
        // set output sampling frequency if it differs from the input
        if (!Objects.equals(inputMetaData.getSamplingFrequency(), this.getOutputFrequency())) {
            // A default config has an UNDEFINED output frequency, so any input with a defined
            // frequency comes out with frequency UNDEFINED.
            outputMetaData = outputMetaData.derive(this.getOutputFrequency());
        }
        
        // bandwidth becomes undefined if ARBA or RNSF are activated
        if (this.isEnableARBA() || this.getRnsfStrength() != ERNSFStrength.OFF) {
            // Set before the RNSF and lowpass branch, which replaces it with a concrete bandwidth
            // only when both ARBA and RNSF are off.
            outputMetaData = outputMetaData.derive(SignalBandwidthFactory.UNDEFINED);
        }
        
        // record the RNSF strength if RNSF is activated
        if (this.getRnsfStrength() != ERNSFStrength.OFF) {
            // RNSF takes precedence: while it is on, the lowpass setting is neither recorded nor
            // used for the bandwidth.
            outputMetaData = outputMetaData.deriveAdditionalInfo(this.getRnsfStrength());
        } else
            // without RNSF, set the bandwidth based on the selected lowpass filter
            if (this.getLowpassFilter() != ELowPassFilter.OFF) {
                // For example, a lowpass frequency of 40 gives a high cutoff of 40000.
                final int highFrequency = this.getLowpassFilter().getFrequency() * 1000;
                // The lowpass setting is recorded even when ARBA is on.
                outputMetaData = outputMetaData.deriveAdditionalInfo(this.getLowpassFilter());
                final ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
                // The bit count and low cutoff are taken from the input metadata; only the high
                // cutoff changes.
                // with ARBA the bandwidth stays undefined
                if (!this.isEnableARBA()) {
                    outputMetaData = outputMetaData.derive(SignalBandwidthFactory.create(inputBandwidth.getBits(), inputBandwidth.getFilterLowFrequency(), highFrequency));
                }
            }

        return outputMetaData;
    }
}
