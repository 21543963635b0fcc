/*
 * Pairs each numeric ECG lead code with a signal constant from EECGSignal, so fromId turns a code
 * read as a short into a lead and getSignal then turns the lead into its matching signal.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import ch.schiller.ecg.data.EECGSignal;

import java.util.NoSuchElementException;

public enum EEcgLead {
    ECG_DEFI(0, EECGSignal.ECG_DEFI),
    ECG_I(1, EECGSignal.ECG_I),
    ECG_II(2, EECGSignal.ECG_II),
    ECG_III(3, EECGSignal.ECG_III),
    ECG_aVR(4, EECGSignal.ECG_aVR),
    ECG_aVL(5, EECGSignal.ECG_aVL),
    ECG_aVF(6, EECGSignal.ECG_aVF),
    ECG_V1(7, EECGSignal.ECG_V1),
    ECG_V2(8, EECGSignal.ECG_V2),
    ECG_V3(9, EECGSignal.ECG_V3),
    ECG_V4(10, EECGSignal.ECG_V4),
    ECG_V5(11, EECGSignal.ECG_V5),
    ECG_V6(12, EECGSignal.ECG_V6);

    private final short id;
    /**
     * Set once in the constructor; each lead holds the EECGSignal constant of the same name.
     */
    private final EECGSignal signal;

    EEcgLead(int id, final EECGSignal signal) {
        this.id = (short) id;
        this.signal = signal;
    }

    public short getId() {
        return id;
    }

    public EECGSignal getSignal() {
        return signal;
    }

    public static EEcgLead fromId(final short id) {
        for(final EEcgLead lead : values()) {
            if(lead.getId() == id) {
                return lead;
            }
        }
        // Codes outside 0 to 12 end here.
        throw new NoSuchElementException("Undefined ecg lead for ID " + id);
    }
}
