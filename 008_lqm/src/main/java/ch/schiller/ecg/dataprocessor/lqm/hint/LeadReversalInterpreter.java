/*
 * Decodes the two bit-mask values that LQMProcessor writes for lead reversal back into lists of
 * leads and electrode positions. It reports them as a single LeadReversal error hint. Both masks
 * are read under the same signal constants that LQMProcessor writes them to, so the two classes
 * must agree on those constants and on the bit layouts.
 */
package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.lqm.factory.LQMProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This quality data interpreter looks for LeadReversalSignal info in the lqm data stream.
 */
public final class LeadReversalInterpreter implements IQualityDataInterpreter
{
    @Override
    public List<QualityHint> interpret(ISampleList2D ecgSampleData,
                                       ISampleList2D offsetData,
                                       IMeasurementSet lqmQualityResults)
    {
        // Bit i of the lead mask is read as the i-th signal of this metadata, so the mask decodes
        // correctly only if its bit order follows this signal order.
        List<ISignal> signalIds = ecgSampleData.getMetaData().getSignalIds();

        Measurement   leadReversalMeasurement = lqmQualityResults.get(LQMProcessor.LEAD_REVERSAL_BITS_SIGNAL);
        List<ISignal> leadReversalSignals     = getLeadReversalSignals(leadReversalMeasurement, signalIds);

        Measurement   leadReversalElectrodesMeasurement = lqmQualityResults.get(LQMProcessor.LEAD_REVERSAL_ELECTRODES_BITS_SIGNAL);
        List<EElectrodePosition> electrodes             = getLeadReversalElectrodes(leadReversalElectrodesMeasurement);

        // A hint is raised if either mask is nonzero, and a missing measurement counts as an empty
        // mask.
        if(leadReversalSignals.isEmpty() && electrodes.isEmpty())
            return Collections.emptyList();

        return Collections.singletonList( new QualityHint(ESeverity.Error, EQualityHint.LeadReversal,
                        leadReversalSignals, electrodes) );
    }

    private List<ISignal> getLeadReversalSignals(Measurement leadReversalMeasurement, List<ISignal> signalIds)
    {
        if(leadReversalMeasurement == null || leadReversalMeasurement.getValue() == 0)
            return Collections.emptyList();
        List<ISignal>     leadReversalSignals = new ArrayList<>();
        int bitArray = leadReversalMeasurement.getValue();
        for (int index = 0; index < signalIds.size(); index++)
        {
            // For example, the value 5 sets bits 0 and 2, giving the first and third signal ids;
            // bits at or above the signal count are ignored.
            if( (bitArray & (1 << index)) != 0)
                leadReversalSignals.add( signalIds.get(index) );
        }
        return leadReversalSignals;
    }
    private List<EElectrodePosition> getLeadReversalElectrodes(Measurement electrodesMeasurement)
    {
        if(electrodesMeasurement == null || electrodesMeasurement.getValue() == 0)
            return Collections.emptyList();

        List<EElectrodePosition> electrodes = new ArrayList<>();
        int bitArray = electrodesMeasurement.getValue();
        for (int index = 0; index < 32; index++)
        {
            // Bit positions are electrode ids, matching the 1 << position.getId() encoding in
            // LQMProcessor, so the value 6 yields ids 1 and 2.
            if( (bitArray & (1 << index)) != 0)
                electrodes.add( EElectrodePosition.fromId(index) );
        }
        return electrodes;
    }
}
