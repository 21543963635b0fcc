/*
 * Maps the nine device channels ECG1 to ECG9 onto the leads of the Balanced configuration,
 * together with the electrodes each lead is derived from. A static EnumMap built once from the
 * constants gives the reverse lookup by channel, and each constant keeps its lead's position in
 * the Balanced signal list.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import static ch.schiller.ecg.EElectrode.C1;
import static ch.schiller.ecg.EElectrode.C2;
import static ch.schiller.ecg.EElectrode.C3;
import static ch.schiller.ecg.EElectrode.C4;
import static ch.schiller.ecg.EElectrode.C5;
import static ch.schiller.ecg.EElectrode.C6;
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
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;

public enum ELeadMetaDataBalanced {
    I(EMS12EcgChannel.ECG1, EECGSignal.ECG_I, Arrays.asList(L, R, F)),
    II(EMS12EcgChannel.ECG2, EECGSignal.ECG_II, Arrays.asList(L, R, F)),
    III(EMS12EcgChannel.ECG3, EECGSignal.ECG_III, Arrays.asList(L, R, F)),
    V1(EMS12EcgChannel.ECG4, EECGSignal.ECG_V1, Arrays.asList(C1, R, L, F)),
    V3R(EMS12EcgChannel.ECG5, EECGSignal.ECG_V3R, Arrays.asList(C2, R, L, F)),
    V4R(EMS12EcgChannel.ECG6, EECGSignal.ECG_V4R, Arrays.asList(C3, R, L, F)),
    V7(EMS12EcgChannel.ECG7, EECGSignal.ECG_V7, Arrays.asList(C4, R, L, F)),
    V8(EMS12EcgChannel.ECG8, EECGSignal.ECG_V8, Arrays.asList(C5, R, L, F)),
    V9(EMS12EcgChannel.ECG9, EECGSignal.ECG_V9, Arrays.asList(C6, R, L, F));

    /**
     * Filled by the static block below after all constants exist; each of ECG1 to ECG9 appears in
     * exactly one constant, so no entry is overwritten.
     */
    private static final Map<EMS12EcgChannel, ELeadMetaDataBalanced> CACHED_MAPPING = new EnumMap<>(EMS12EcgChannel.class);

    static {
        for (ELeadMetaDataBalanced enumValue : ELeadMetaDataBalanced.values()) {
            CACHED_MAPPING.put(enumValue.getChannel(), enumValue);
        }
    }

    private final EMS12EcgChannel channel;
    private final int leadIdx;
    private final Collection<EElectrode> sourceElectrodes;

    ELeadMetaDataBalanced(EMS12EcgChannel channel, ISignal signal, Collection<EElectrode> sourceElectrodes) {
        this.channel = channel;
        // Looked up once per constant at class load, so getLeadIdx is a plain field read of this
        // position.
        this.leadIdx = ELeadConfiguration.Balanced.getSignals().indexOf(signal);
        // Copied into a set so duplicate electrodes collapse and list order is dropped, then
        // wrapped so callers cannot change it.
        this.sourceElectrodes = Collections.unmodifiableCollection(new HashSet<>(sourceElectrodes));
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
     * A channel with no constant here fails with NoSuchElementException instead of returning null.
     */
    public static ELeadMetaDataBalanced byChannel(EMS12EcgChannel channel) {
        final ELeadMetaDataBalanced result = CACHED_MAPPING.get(channel);
        if (result == null) {
            throw new NoSuchElementException("Unknown MS-12blue channel: " + channel);
        }
        return result;
    }
}
