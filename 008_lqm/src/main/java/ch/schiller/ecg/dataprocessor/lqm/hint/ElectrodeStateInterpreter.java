package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This quality data interpreter checks for lead state info in the ECG data,
 * as well as for lead-off state in the offset data (if available).
 */
public final class ElectrodeStateInterpreter implements IQualityDataInterpreter
{
    /**
     * Not used by the code shown here.
     */
    public static final int DEFAULT_ELECTRODE_WEAK_THRESHOLD = 310000;

    @Override
    public List<QualityHint> interpret(ISampleList2D ecgSampleData,
                                       ISampleList2D offsetData,
                                       IMeasurementSet lqmQualityResults)
    {
        List<QualityHint> electrodeStateHints = new ArrayList<>();

        // 1. first check for explicit lead-off states in offset data and ecg datastream
        QualityHint offHint = interpretLeadOffState(ecgSampleData, offsetData);
        // An electrode-off hint is added before a weak hint, so an off hint comes first.
        if(offHint != null)
            electrodeStateHints.add( offHint );

        // 2. check for 'lead weak' markers in the ecg datastream
        QualityHint weakHint = interpretLeadWeakState(ecgSampleData);
        if(weakHint != null)
            electrodeStateHints.add( weakHint );

        return electrodeStateHints;
    }

    /**
     * look for potential lead-off-states first in Offset decoder, then in actual ecg datastream.
     * @return  null, if no lead-off state was found.
     */
    @Nullable
    private QualityHint interpretLeadOffState(ISampleList2D ecgSampleData, ISampleList2D offsetData)
    {
        // check for electrodes being OFF according to the offset data (which is optional).
        Set<EElectrode> offElectrodes = offsetData != null ? getOffElectrodes(offsetData) : Collections.emptySet();
        // OR: leads that have an explicit lead_off state in their ECG data stream
        Set<ISignal> offSignals = getOffSignals(ecgSampleData);

        // With no off states from either source no hint is produced and no lead configuration is
        // derived.
        if(offElectrodes.isEmpty() && offSignals.isEmpty())
            return null;
        // map electrodes to leads and merge sets to find all electrodes
        ELeadConfiguration leadConfig = ELeadConfiguration.fromSignals( ecgSampleData.getMetaData().getSignalIds() );
        // Offset-derived electrodes are mapped through the lead configuration of the current ECG
        // signals before merging with electrodes of leads marked off.
        Set<EElectrodePosition> electrodePos = offElectrodes.stream().map(leadConfig::getElectrodePosition).collect(Collectors.toSet());

        electrodePos.addAll(getElectrodes(offSignals));

        return new QualityHint(ESeverity.Error, EQualityHint.ElectrodeOff,
                               new ArrayList<>(offSignals), new ArrayList<>( electrodePos ));
    }

    /**
     * search ECG data stream for 'Lead weak' markers
     * @return  null, if no lead-weak state was found.
     */
    @Nullable
    private QualityHint interpretLeadWeakState(ISampleList2D ecgSampleData)
    {
        // check for electrode being WEAK.
        Set<ISignal> weakSignals = getWeakSignals(ecgSampleData);

        if(!weakSignals.isEmpty())
        {
            return new QualityHint(ESeverity.Error, EQualityHint.ElectrodeWeak,
                                   new ArrayList<>(weakSignals), getElectrodes(weakSignals));
        }
        return null;
    }

    @Nonnull
    private Set<EElectrode> getOffElectrodes(@Nonnull ISampleList2D ecgSampleData)
    {
        Set<EElectrode> offElectrodes = EnumSet.noneOf(EElectrode.class);

        for (EElectrode electrode : EElectrode.values())
        {
            // Electrodes without an offset signal in this data are skipped.
            int signalIdx = ecgSampleData.getMetaData().getSignalIdx(electrode.getLeadOffsetSignal());
            if(signalIdx != -1)
            {
                // the lower 6 bits of the sample state hold the lead state; 3 marks an electrode as off
                int state = ecgSampleData.getState(ecgSampleData.getSampleCount() -1, signalIdx) & 0x3f;
                if(state == 3)
                    offElectrodes.add(electrode);
            }
        }

        return offElectrodes;
    }

    @Nonnull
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

    @Nonnull
    public Set<ISignal> getOffSignals(@Nonnull ISampleList2D ecgsampleData)
    {
        Set<ISignal> leadOffSignals = new HashSet<>();
        // Unlike the offset check, every sample is scanned: a lead counts as off if any sample in
        // the block carries an off state.
        for (int sampleIdx = 0; sampleIdx < ecgsampleData.getSampleCount(); sampleIdx++)
        {
            for (int leadIdx = 0; leadIdx < ecgsampleData.getSignalCount(); leadIdx++)
            {
                // any lead state other than 0 or 4 (weak) counts as off
                int state = ecgsampleData.getState(sampleIdx, leadIdx) & 0x3f;
                // State 0 is normal and 4 is weak; every other value in the lower 6 bits is
                // treated as off.
                if(state != 4 && state != 0)
                    leadOffSignals.add( ecgsampleData.getMetaData().getSignal(leadIdx) );
            }
        }
        return leadOffSignals;
    }

    @Nonnull
    public Set<ISignal> getWeakSignals(@Nonnull ISampleList2D ecgsampleData)
    {
        Set<ISignal> leadWeakSignals = new HashSet<>();
        for (int sampleIdx = 0; sampleIdx < ecgsampleData.getSampleCount(); sampleIdx++)
        {
            for (int leadIdx = 0; leadIdx < ecgsampleData.getSignalCount(); leadIdx++)
            {
                // lead state 4 marks a weak lead
                int state = ecgsampleData.getState(sampleIdx, leadIdx) & 0x3f;
                // As with off states, a single weak sample anywhere in the block marks the lead as
                // weak.
                if(state == 4)
                {
                    leadWeakSignals.add(ecgsampleData.getMetaData().getSignal(leadIdx));
                }
            }
        }
        return leadWeakSignals;
    }
}
