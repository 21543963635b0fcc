/*
 * Pairs each selectable master-lead choice with a lead and a polarity from the event model, so one
 * setting carries both; SaEcgLibrary copies the two parts into the acquire model when a native
 * session starts.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.pdms.model.event.saecg.ESaMasterlead;
import ch.schiller.ecg.pdms.model.event.saecg.ESaPolarity;

public enum ESaEcgMasterLead{
    /**
     * Automatic leaves both lead and polarity undefined, the same values SaEcgAcquireModel holds
     * after reset.
     */
    Automatic(ESaMasterlead.Saecg_Lead_Undef, ESaPolarity.Saecg_Polarity_Undef),
    X_Minus(ESaMasterlead.Saecg_Lead_X, ESaPolarity.Saecg_Polarity_Neg),
    X_Plus(ESaMasterlead.Saecg_Lead_X, ESaPolarity.Saecg_Polarity_Pos),
    Y_Minus(ESaMasterlead.Saecg_Lead_Y, ESaPolarity.Saecg_Polarity_Neg),
    Y_Plus(ESaMasterlead.Saecg_Lead_Y, ESaPolarity.Saecg_Polarity_Pos),
    Z_Minus(ESaMasterlead.Saecg_Lead_Z, ESaPolarity.Saecg_Polarity_Neg),
    Z_Plus(ESaMasterlead.Saecg_Lead_Z, ESaPolarity.Saecg_Polarity_Pos);
    
    private final ESaMasterlead masterlead;
    private final ESaPolarity polarity;

    private ESaEcgMasterLead(ESaMasterlead masterlead, ESaPolarity polarity) {
        this.masterlead = masterlead;
        this.polarity = polarity;
    }

    public ESaMasterlead getMasterlead() {
        return masterlead;
    }

    public ESaPolarity getPolarity() {
        return polarity;
    }
    
    
}
