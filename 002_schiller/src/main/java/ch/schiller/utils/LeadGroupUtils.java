/*
 * Maps a recording type to the set of lead groups allowed for it.
 */
package ch.schiller.utils;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.EnumSet;
import java.util.Set;

public final class LeadGroupUtils
{
    private LeadGroupUtils()
    {
    }

    public static Set<ELeadGroup> fromRecordingType(ERecordingType recordingType)
    {
        // Each call returns a new EnumSet that callers may modify. A recording type without a case
        // here throws IllegalStateException, and a null type fails at the switch.
        switch (recordingType)
        {
            case RestingECG:
                return EnumSet.of(ELeadGroup.LeadGroup_09, ELeadGroup.LeadGroup_12, ELeadGroup.LeadGroup_15, ELeadGroup.LeadGroup_16);
            // Same lead groups as RestingECG.
            case RestingRhythm:
                return EnumSet.of(ELeadGroup.LeadGroup_09, ELeadGroup.LeadGroup_12, ELeadGroup.LeadGroup_15, ELeadGroup.LeadGroup_16);
            case ExerciseECG:
            // ErgoSpirometry falls through and shares the ExerciseECG set.
            case ErgoSpirometry:
                return EnumSet.of(ELeadGroup.LeadGroup_12, ELeadGroup.LeadGroup_15, ELeadGroup.LeadGroup_16);
            case SaECG:
                return EnumSet.of(ELeadGroup.LeadGroup_09, ELeadGroup.LeadGroup_15);
            case Spirometry:
                return EnumSet.of(ELeadGroup.LeadGroup_NoLeads);
            case Rescue:
                return EnumSet.of(ELeadGroup.LeadGroup_01);
            default:
                throw new IllegalStateException("No lead groups for given recording type defined: " + recordingType);
        }
    }
}
