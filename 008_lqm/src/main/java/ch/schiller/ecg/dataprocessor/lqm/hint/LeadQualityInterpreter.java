/*
 * Turns the per-lead quality measurements from LQMProcessor into at most one BadQuality warning
 * hint. Each lead in the ECG metadata is looked up as its LEAD_QUALITY measurement and compared
 * with a fixed threshold. The failing leads are then mapped to their electrode positions for the
 * hint.
 */
package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This Quality Data Interpreter Implementation checks if overall lead quality
 * falls below a certain threshold.
 */
public final class LeadQualityInterpreter implements IQualityDataInterpreter
{
    /**
     * Quality values are compared as ints with a strict less-than, so 49 is bad and 50 is not.
     */
    private static final int LEAD_QUALITY_ERROR_THRESHOLD = 50;

    /**
     * Generate a warning if lead quality falls below LEAD_QUALITY_ERROR_THRESHOLD.
     */
    @Override
    public List<QualityHint> interpret(ISampleList2D ecgSampleData,
                                       ISampleList2D offsetSampleData,
                                       IMeasurementSet lqmQualityResults)
    {
        List<ISignal> badQualitySignals = getBadQualitySignals(ecgSampleData.getMetaData().getSignalIds(), lqmQualityResults);
        if(!badQualitySignals.isEmpty())
        {
            // One hint covers all failing leads, and its electrode list is deduplicated and sorted
            // by ordinal.
            return Collections.singletonList( new QualityHint(ESeverity.Warning, EQualityHint.BadQuality, badQualitySignals, getElectrodes(badQualitySignals)) );
        }
        return Collections.emptyList();
    }

    private List<ISignal> getBadQualitySignals(Collection<ISignal> signalsToCheck, IMeasurementSet qualityMeasurements)
    {
        List<ISignal> badQualitySignals = new ArrayList<>();

        // Leads come from the ECG metadata, not from the measurement set, so measurements for
        // leads absent from the ECG data are ignored.
        for (ISignal lead : signalsToCheck)
        {
            // A lead with no quality measurement in the set reads as 0, so it is reported as bad.
            int leadQualityValue = getMeasurementValue(qualityMeasurements, ELeadMeasurement.LEAD_QUALITY.getSignalForLead(lead));
            if(leadQualityValue < LEAD_QUALITY_ERROR_THRESHOLD)
                badQualitySignals.add(lead);
        }
        return badQualitySignals;
    }

    private int getMeasurementValue(IMeasurementSet set, ISignal signal)
    {
        Measurement meas = set.get(signal);
        return meas != null ? meas.getValue() : 0;
    }

    private List<EElectrodePosition> getElectrodes(Collection<ISignal> signals)
    {
        // aggregate electrodes for all given signals
        return signals.stream()
                      .map(LeadToElectrodeMapping::getElectrodePositions)
                      .flatMap(List::stream)
                      .distinct()
                      .sorted((a, b) -> a.ordinal() - b.ordinal()) // sort in ordinal order
                      .collect(Collectors.toList());
    }
}
