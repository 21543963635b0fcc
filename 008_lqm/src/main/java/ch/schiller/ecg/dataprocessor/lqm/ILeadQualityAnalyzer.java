package ch.schiller.ecg.dataprocessor.lqm;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.BitSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Contract for a lead quality analyzer that is fed samples incrementally and queried for the
 * quality, noise and electrode state reached so far.
 */
@ParametersAreNonnullByDefault
public interface ILeadQualityAnalyzer {

    @Nonnull
    public abstract String getVersion();

    @Nonnull
    public abstract SignalMetaData2D getSignalMetaData();

    /**
     * Feeds count samples starting at offset into the analysis; results accumulate across calls
     * until resetData is called.
     */
    public abstract void processOnline(ISampleList2D samples, int offset, int count);

    /**
     * Clears the accumulated analysis state so the next processOnline call starts without history.
     */
    public abstract void resetData();

    /**
     * Holds only the leads whose quality result currently has a good status, plus a global value
     * when the overall status is good.
     */
    @Nonnull
    public abstract IImmutableMeasurementSet getCurrentQualityResults();

    /**
     * Holds baseline, inband and spike noise levels for every channel, with no status filtering.
     */
    @Nonnull
    public abstract IImmutableMeasurementSet getCurrentNoiseLevels();

    /**
     * Returns an empty set when no electrode is reported as misplaced.
     */
    @Nonnull
    public abstract Set<EElectrodePosition> getMisplacedElectrodes();

    /**
     * True when the analysis currently reports a good overall status for the complete signal.
     */
    public abstract boolean getGlobalStatus();

    /**
     * Get the signal level of each channel.
     *
     * @return int[] with one value for each channel.
     */
    public abstract int[] getSignalLevels();

    /**
     * The output contains the DC offset of each lead.
     *
     * @return the DC offset for each lead
     */
    public abstract int[] getOffsetLevels();

    /**
     * Get the Inband Noise level of each channel.
     *
     * @return int[] with one value for each channel.
     */
    public abstract int[] getInbandNoiseLevels();

    /**
     * Get the Baseline Noise level of each channel.
     *
     * @return int[] with one value for each channel.
     */
    public abstract int[] getBaselineNoiseLevels();

    /**
     * Get the Spike Noise level of each channel.
     *
     * @return int[] with one value for each channel.
     */
    public abstract int[] getSpikeNoiseLevels();

    /**
     * Get information about each lead to see if there have been
     * any unplugged leads.
     *
     * @return BitSet with a set bit for each unplugged lead
     */
    public abstract BitSet getLeadOffBits();

    /**
     * Determine if there have been electrode misplacements, if yes
     * output which one were misplaced.
     *
     * @return BitSet where each set bit marks a channel with a misplaced electrode
     */
    public BitSet getElectrodeMisplacements();

}
