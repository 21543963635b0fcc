/*
 * Maps ECG signals from the data model to MDC lead code strings for aECG output, with one constant
 * per lead. getFromSignal turns a signal into its constant, and getCodeValue on that constant
 * gives the code to write. Unlike EVocabulary, this enum does not store a code system.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.NoSuchElementException;

public enum EAecgLead {
    Lead_I(EECGSignal.ECG_I, "MDC_ECG_LEAD_I"),
    Lead_II(EECGSignal.ECG_II, "MDC_ECG_LEAD_II"),
    Lead_III(EECGSignal.ECG_III, "MDC_ECG_LEAD_III"),
    Lead_aVR(EECGSignal.ECG_aVR, "MDC_ECG_LEAD_AVR"),
    Lead_aVL(EECGSignal.ECG_aVL, "MDC_ECG_LEAD_AVL"),
    Lead_aVF(EECGSignal.ECG_aVF, "MDC_ECG_LEAD_AVF"),
    Lead_V1(EECGSignal.ECG_V1, "MDC_ECG_LEAD_V1"),
    Lead_V2(EECGSignal.ECG_V2, "MDC_ECG_LEAD_V2"),
    Lead_V3(EECGSignal.ECG_V3, "MDC_ECG_LEAD_V3"),
    Lead_V4(EECGSignal.ECG_V4, "MDC_ECG_LEAD_V4"),
    Lead_V5(EECGSignal.ECG_V5, "MDC_ECG_LEAD_V5"),
    Lead_V6(EECGSignal.ECG_V6, "MDC_ECG_LEAD_V6"),
    Lead_V7(EECGSignal.ECG_V7, "MDC_ECG_LEAD_V7"),
    Lead_V8(EECGSignal.ECG_V8, "MDC_ECG_LEAD_V8"),
    Lead_V9(EECGSignal.ECG_V9, "MDC_ECG_LEAD_V9"),
    Lead_V3R(EECGSignal.ECG_V3R, "MDC_ECG_LEAD_V3R"),
    Lead_V4R(EECGSignal.ECG_V4R, "MDC_ECG_LEAD_V4R"),
    Lead_V5R(EECGSignal.ECG_V5R, "MDC_ECG_LEAD_V5R"),
    Lead_V6R(EECGSignal.ECG_V6R, "MDC_ECG_LEAD_V6R"),
    Lead_D(EECGSignal.ECG_D, "MDC_ECG_LEAD_D"),
    Lead_A(EECGSignal.ECG_A, "MDC_ECG_LEAD_A"),
    Lead_J(EECGSignal.ECG_J, "MDC_ECG_LEAD_J"),
    /**
     * The X, Y and Z leads are tied to the ECG_X_STD_ECG, ECG_Y_STD_ECG and ECG_Z_STD_ECG signals,
     * which are the signals getFromSignal compares against for these constants.
     */
    Lead_X(EECGSignal.ECG_X_STD_ECG, "MDC_ECG_LEAD_X"),
    Lead_Y(EECGSignal.ECG_Y_STD_ECG, "MDC_ECG_LEAD_Y"),
    Lead_Z(EECGSignal.ECG_Z_STD_ECG, "MDC_ECG_LEAD_Z");

    private final ISignal signal;
    private final String codeValue;

    EAecgLead(ISignal signal, String codeValue) {
        this.signal = signal;
        this.codeValue = codeValue;
    }

    public ISignal getSignal() {
        return signal;
    }

    public String getCodeValue() {
        return codeValue;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose signal equals the
     * argument. For example, ECG_V4R gives Lead_V4R and therefore the code MDC_ECG_LEAD_V4R. A
     * signal that matches no constant throws NoSuchElementException naming that signal, so callers
     * exporting arbitrary signals must catch the exception or filter the signals first.
     */
    public static EAecgLead getFromSignal(ISignal lead) {
        for(EAecgLead aecgLead:EAecgLead.values()) {
            if(aecgLead.getSignal().equals(lead)) {
                return aecgLead;
            }
        }
        throw new NoSuchElementException("No aecg lead found for signal " + lead);
    }
}
