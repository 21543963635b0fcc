/*
 * Maps six device channels onto the leads of the Nehb_Chest configuration and the electrodes each
 * lead uses; ECG6, ECG8 and ECG9 carry no lead here. A static EnumMap gives the lookup by channel,
 * and each constant keeps its lead's position in the Nehb_Chest signal list.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import static ch.schiller.ecg.EElectrode.C1;
import static ch.schiller.ecg.EElectrode.C2;
import static ch.schiller.ecg.EElectrode.C4;
import static ch.schiller.ecg.EElectrode.F;
import static ch.schiller.ecg.EElectrode.L;
import static ch.schiller.ecg.EElectrode.R;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile.EMS12EcgChannel;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

public enum ELeadMetaDataLimbNehb {
    /**
     * The limb leads name only the two electrodes each one is taken between, while the chest leads
     * list four.
     */
    I(EMS12EcgChannel.ECG1, EECGSignal.ECG_I, Arrays.asList(L, R)),
    II(EMS12EcgChannel.ECG2, EECGSignal.ECG_II, Arrays.asList(F, R)),
    III(EMS12EcgChannel.ECG3, EECGSignal.ECG_III, Arrays.asList(F, L)),
    D(EMS12EcgChannel.ECG4, EECGSignal.ECG_D, Arrays.asList(C1, R, L, F)),
    A(EMS12EcgChannel.ECG5, EECGSignal.ECG_A, Arrays.asList(C2, R, L, F)),
    J(EMS12EcgChannel.ECG7, EECGSignal.ECG_J, Arrays.asList(C4, R, L, F));

    /**
     * Filled by the static block below after the constants exist; it holds six entries, one per
     * constant.
     */
    private static final Map<EMS12EcgChannel, ELeadMetaDataLimbNehb> CACHED_MAPPING = new EnumMap<>(EMS12EcgChannel.class);

    static {
        for (ELeadMetaDataLimbNehb enumValue : ELeadMetaDataLimbNehb.values()) {
            CACHED_MAPPING.put(enumValue.getChannel(), enumValue);
        }
    }

    private final EMS12EcgChannel channel;
    private final int leadIdx;
    private final Collection<EElectrode> sourceElectrodes;

    ELeadMetaDataLimbNehb(EMS12EcgChannel channel, ISignal signal, Collection<EElectrode> sourceElectrodes) {
        this.channel = channel;
        // Computed once at class load against the Nehb_Chest signal list.
        this.leadIdx = ELeadConfiguration.Nehb_Chest.getSignals().indexOf(signal);
        this.sourceElectrodes = new HashSet<>(sourceElectrodes);
    }

    public EMS12EcgChannel getChannel() {
        return channel;
    }

    public int getLeadIdx() {
        return leadIdx;
    }

    public Collection<EElectrode> getSourceElectrodes() {
        return sourceElectrodes;
    }

    /**
     * Returns null, rather than throwing, for a channel that has no lead here, such as ECG6, so
     * callers must check the result.
     */
    public static ELeadMetaDataLimbNehb byChannel(EMS12EcgChannel channel) {
        return CACHED_MAPPING.get(channel);
    }
}
