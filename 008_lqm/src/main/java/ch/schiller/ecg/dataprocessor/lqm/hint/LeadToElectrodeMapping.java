/*
 * Looks up which electrode positions feed a given ECG signal, using a fixed table. The table is
 * filled once in the static initializer when the class loads, and nothing in this class changes it
 * afterwards. getElectrodePositions only reads it, so lookups need no setup call. A lookup matches
 * only a signal equal to one of the keys listed here; any other signal yields an empty list.
 */
package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class represents the signal to electrode mapping.
 */
@ParametersAreNonnullByDefault
public final class LeadToElectrodeMapping {


    /**
     * Private so the class is never instantiated; all access goes through the static lookup.
     */
    private LeadToElectrodeMapping() {
    }

    /**
     * This map contains the association of the signals and their electrodes.
     */
    private static final Map<ISignal, List<EElectrodePosition>> SIGNAL_TO_ELECTRODE_MAP = new HashMap<>();

    static {
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_I, Arrays.asList(EElectrodePosition.L, EElectrodePosition.R, EElectrodePosition.N));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_II, Arrays.asList(EElectrodePosition.R, EElectrodePosition.F, EElectrodePosition.N));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_III, Arrays.asList(EElectrodePosition.L, EElectrodePosition.F, EElectrodePosition.N));
        // All four augmented leads (aVF, aVL, aVR, NaVR) map to the same four limb electrodes L,
        // F, N and R, each held in its own list.
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_aVF, Arrays.asList(EElectrodePosition.L, EElectrodePosition.F, EElectrodePosition.N, EElectrodePosition.R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_aVL, Arrays.asList(EElectrodePosition.L, EElectrodePosition.F, EElectrodePosition.N, EElectrodePosition.R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_aVR, Arrays.asList(EElectrodePosition.L, EElectrodePosition.F, EElectrodePosition.N, EElectrodePosition.R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_NaVR, Arrays.asList(EElectrodePosition.L, EElectrodePosition.F, EElectrodePosition.N, EElectrodePosition.R));
        // Each precordial lead maps to exactly one electrode. Vn maps to Cn and the right-sided
        // VnR maps to CnR, for example V3R gives [C3R].
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V1, Arrays.asList(EElectrodePosition.C1));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V2, Arrays.asList(EElectrodePosition.C2));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V3, Arrays.asList(EElectrodePosition.C3));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V3R, Arrays.asList(EElectrodePosition.C3R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V4, Arrays.asList(EElectrodePosition.C4));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V4R, Arrays.asList(EElectrodePosition.C4R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V5, Arrays.asList(EElectrodePosition.C5));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V5R, Arrays.asList(EElectrodePosition.C5R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V6, Arrays.asList(EElectrodePosition.C6));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V6R, Arrays.asList(EElectrodePosition.C6R));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V7, Arrays.asList(EElectrodePosition.C7));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V8, Arrays.asList(EElectrodePosition.C8));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_V9, Arrays.asList(EElectrodePosition.C9));

        // D, J and A are pairs drawn from NST, NAX and NAP, so each of those three electrodes
        // appears in exactly two of these entries.
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_D, Arrays.asList(EElectrodePosition.NST, EElectrodePosition.NAX));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_J, Arrays.asList(EElectrodePosition.NAX, EElectrodePosition.NAP));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_A, Arrays.asList(EElectrodePosition.NST, EElectrodePosition.NAP));

        // Single-electrode entries; ECG_F reuses the limb electrode F rather than a FRANK_
        // position.
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_H, Arrays.asList(EElectrodePosition.FRANK_H));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_F, Arrays.asList(EElectrodePosition.F));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_E, Arrays.asList(EElectrodePosition.FRANK_E));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_C, Arrays.asList(EElectrodePosition.FRANK_C));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_M, Arrays.asList(EElectrodePosition.FRANK_M));
        // The Frank X, Y and Z leads combine three, three and five electrodes; Y again includes
        // the limb electrode F.
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_X_FRANK, Arrays.asList(EElectrodePosition.FRANK_I, EElectrodePosition.FRANK_A, EElectrodePosition.FRANK_C));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_Y_FRANK, Arrays.asList(EElectrodePosition.FRANK_H, EElectrodePosition.FRANK_M, EElectrodePosition.F));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_Z_FRANK, Arrays.asList(EElectrodePosition.FRANK_A, EElectrodePosition.FRANK_M, EElectrodePosition.FRANK_E, EElectrodePosition.FRANK_I, EElectrodePosition.FRANK_C));

        // Bipolar X, Y and Z each map to a two-electrode pair.
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_X_BIPOLAR, Arrays.asList(EElectrodePosition.FRANK_A, EElectrodePosition.FRANK_I));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_Y_BIPOLAR, Arrays.asList(EElectrodePosition.F, EElectrodePosition.FRANK_H));
        SIGNAL_TO_ELECTRODE_MAP.put(EECGSignal.ECG_Z_BIPOLAR, Arrays.asList(EElectrodePosition.FRANK_M, EElectrodePosition.FRANK_E));

    }


    /**
     * This method returns the electrodes belonging to the signal.
     *
     * @param signal Signal.
     * @return List with electrode positions.
     */
    @Nonnull
    public static List<EElectrodePosition> getElectrodePositions(ISignal signal) {
        // Returns the stored list itself, which Arrays.asList made fixed-size but still settable,
        // so callers must treat it as read-only because it is shared by all later lookups. An
        // unmapped signal gets the immutable Collections.emptyList() instead of null.
        return SIGNAL_TO_ELECTRODE_MAP.containsKey(signal) ? SIGNAL_TO_ELECTRODE_MAP.get(signal) : Collections.emptyList();
    }

}
