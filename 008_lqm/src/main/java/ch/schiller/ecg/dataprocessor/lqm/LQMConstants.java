/*
 * Translates the program's signal identifiers into the integer lead codes that the native LQM
 * library expects. A static table maps each lead code to the set of signals reported under it.
 * mapSignals walks a channel list and calls mapSignal for each entry, and mapSignal scans the
 * table for the code whose set contains the signal. LQMNative passes the resulting array to
 * LQM_SetLeadType, so its order must match the channel order of the signal metadata. A signal
 * found in no set makes the lookup fail with an exception.
 */
package ch.schiller.ecg.dataprocessor.lqm;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.utils.AbstractIntMap;
import ch.schiller.ecg.utils.IntMap;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class LQMConstants {
    /**
     * Default offset threshold; the two-argument LQMNative constructor forwards it to
     * LQM_SetOffsetThreshold.
     */
    static final int LQM_OFFS_STDTHRESH = 310000;

    /**
     * Lead codes as the native library understands them. They run from 0 to 29 and then jump to 42
     * and 43, so they cannot serve as dense array indices.
     */
    private static final int LQM_LEAD_UNDEFINED = 0;
    private static final int LQM_LEAD_I = 1;
    private static final int LQM_LEAD_II = 2;
    private static final int LQM_LEAD_III = 3;
    private static final int LQM_LEAD_AVR = 4;
    private static final int LQM_LEAD_NAVR = 5;
    private static final int LQM_LEAD_AVL = 6;
    private static final int LQM_LEAD_AVF = 7;
    private static final int LQM_LEAD_V1 = 8;
    private static final int LQM_LEAD_V2 = 9;
    private static final int LQM_LEAD_V3 = 10;
    private static final int LQM_LEAD_V4 = 11;
    private static final int LQM_LEAD_V4R = 12;
    private static final int LQM_LEAD_V5 = 13;
    private static final int LQM_LEAD_V5R = 14;
    private static final int LQM_LEAD_V6 = 15;
    private static final int LQM_LEAD_V7 = 16;
    private static final int LQM_LEAD_V8 = 17;
    private static final int LQM_LEAD_V9 = 18;
    private static final int LQM_LEAD_X = 19;
    private static final int LQM_LEAD_Y = 20;
    private static final int LQM_LEAD_Z = 21;

    private static final int LQM_LEAD_NEHB_D = 22;
    private static final int LQM_LEAD_NEHB_A = 23;
    private static final int LQM_LEAD_NEHB_J = 24;

    private static final int LQM_LEAD_Z1 = 25;
    private static final int LQM_LEAD_Z2 = 26;
    private static final int LQM_LEAD_Z3 = 27;
    private static final int LQM_LEAD_DC1 = 28;
    private static final int LQM_LEAD_DC2 = 29;

    private static final int LQM_LEAD_V3R = 42;
    private static final int LQM_LEAD_V6R = 43;

    /**
     * Keyed by lead code, each value being the set of signals reported under that code. No signal
     * appears in two sets, so the reverse lookup in mapSignal has at most one answer whatever
     * order the keys are visited in.
     */
    private static final IntMap<Set<ISignal>> SIGNAL_MAPPING;
    static {
        SIGNAL_MAPPING = new IntMap<>(20);
        SIGNAL_MAPPING.put(LQM_LEAD_UNDEFINED, Collections.singleton(EECGSignal.UNDEFINED));
        SIGNAL_MAPPING.put(LQM_LEAD_I, Collections.singleton(EECGSignal.ECG_I));
        SIGNAL_MAPPING.put(LQM_LEAD_II, Collections.singleton(EECGSignal.ECG_II));
        SIGNAL_MAPPING.put(LQM_LEAD_III, Collections.singleton(EECGSignal.ECG_III));
        SIGNAL_MAPPING.put(LQM_LEAD_AVR, Collections.singleton(EECGSignal.ECG_aVR));
        SIGNAL_MAPPING.put(LQM_LEAD_NAVR, Collections.singleton(EECGSignal.ECG_NaVR));
        SIGNAL_MAPPING.put(LQM_LEAD_AVL, Collections.singleton(EECGSignal.ECG_aVL));
        SIGNAL_MAPPING.put(LQM_LEAD_AVF, Collections.singleton(EECGSignal.ECG_aVF));
        SIGNAL_MAPPING.put(LQM_LEAD_V1, Collections.singleton(EECGSignal.ECG_V1));
        SIGNAL_MAPPING.put(LQM_LEAD_V2, Collections.singleton(EECGSignal.ECG_V2));
        SIGNAL_MAPPING.put(LQM_LEAD_V3, Collections.singleton(EECGSignal.ECG_V3));
        SIGNAL_MAPPING.put(LQM_LEAD_V4, Collections.singleton(EECGSignal.ECG_V4));
        SIGNAL_MAPPING.put(LQM_LEAD_V4R, Collections.singleton(EECGSignal.ECG_V4R));
        SIGNAL_MAPPING.put(LQM_LEAD_V5, Collections.singleton(EECGSignal.ECG_V5));
        SIGNAL_MAPPING.put(LQM_LEAD_V5R, Collections.singleton(EECGSignal.ECG_V5R));
        SIGNAL_MAPPING.put(LQM_LEAD_V6, Collections.singleton(EECGSignal.ECG_V6));
        SIGNAL_MAPPING.put(LQM_LEAD_V7, Collections.singleton(EECGSignal.ECG_V7));
        SIGNAL_MAPPING.put(LQM_LEAD_V8, Collections.singleton(EECGSignal.ECG_V8));
        SIGNAL_MAPPING.put(LQM_LEAD_V9, Collections.singleton(EECGSignal.ECG_V9));
        // X, Y and Z each accept three signal variants, so different lead systems collapse onto
        // the same native code, and a code cannot be turned back into one specific signal.
        SIGNAL_MAPPING.put(LQM_LEAD_X, Stream.<ISignal>of(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_X_FRANK, EECGSignal.ECG_X_BIPOLAR).collect(Collectors.toSet()));
        SIGNAL_MAPPING.put(LQM_LEAD_Y, Stream.<ISignal>of(EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Y_BIPOLAR).collect(Collectors.toSet()));
        SIGNAL_MAPPING.put(LQM_LEAD_Z, Stream.<ISignal>of(EECGSignal.ECG_Z_STD_ECG, EECGSignal.ECG_Z_FRANK, EECGSignal.ECG_Z_BIPOLAR).collect(Collectors.toSet()));
        SIGNAL_MAPPING.put(LQM_LEAD_NEHB_D, Collections.singleton(EECGSignal.ECG_D));
        SIGNAL_MAPPING.put(LQM_LEAD_NEHB_A, Collections.singleton(EECGSignal.ECG_A));
        SIGNAL_MAPPING.put(LQM_LEAD_NEHB_J, Collections.singleton(EECGSignal.ECG_J));
        SIGNAL_MAPPING.put(LQM_LEAD_Z1, Collections.singleton(EECGSignal.ECG_Z1));
        SIGNAL_MAPPING.put(LQM_LEAD_Z2, Collections.singleton(EECGSignal.ECG_Z2));
        SIGNAL_MAPPING.put(LQM_LEAD_Z3, Collections.singleton(EECGSignal.ECG_Z3));
        SIGNAL_MAPPING.put(LQM_LEAD_DC1, Collections.singleton(EECGSignal.DCI1));
        SIGNAL_MAPPING.put(LQM_LEAD_DC2, Collections.singleton(EECGSignal.DCI2));
        SIGNAL_MAPPING.put(LQM_LEAD_V3R, Collections.singleton(EECGSignal.ECG_V3R));
        SIGNAL_MAPPING.put(LQM_LEAD_V6R, Collections.singleton(EECGSignal.ECG_V6R));
    }

    private LQMConstants() {
    }


    /**
     * Output index i holds the code for signals.get(i), so channel order is kept. An empty list
     * yields an empty array, and the first unmappable signal aborts the whole call with
     * NoSuchElementException.
     */
    public static int[] mapSignals(List<? extends ISignal> signals) {
        int[] mappedIds = new int[signals.size()];
        for (int i = 0; i < signals.size(); i++) {
            mappedIds[i] = mapSignal(signals.get(i));
        }
        return mappedIds;
    }

    /**
     * Linear search over every table entry rather than a direct lookup. For example, ECG_Y_FRANK
     * is found in the set stored under LQM_LEAD_Y and yields 20.
     */
    public static int mapSignal(ISignal signal) {
        for (AbstractIntMap.KeyIterator it = SIGNAL_MAPPING.keyIterator(); it.hasNext(); ) {
            int key = it.next();
            Set<ISignal> signals = SIGNAL_MAPPING.get(key);
            // The null check skips a key without a stored set instead of failing on it.
            if (signals != null && signals.contains(signal)) {
                return key;
            }
        }
        // Reached only when no set contains the signal, which also covers a null argument because
        // no set holds null.
        throw new NoSuchElementException(String.format("Cannot map signal %s to LQLib id", signal));
    }
}
