package ch.schiller.ecg.dataprocessor.lqm.hint;

/**
 * Enumeration of possible hint types for the quality measurement of leads.
 *
 * Should be translated to a localized display string for clients.
 */
public enum EQualityHint
{
    // list in order of importance! eg Reversal overrules High Noise
    ElectrodeOff,
    /**
     * Declaration order is used for sorting hints; inserting a value changes priorities.
     */
    ElectrodeWeak,
    LeadReversal,
    HighSpikeNoise,
    HighInbandNoise,
    HighBaselineNoise,
    HighNoise,
    BadQuality
}
