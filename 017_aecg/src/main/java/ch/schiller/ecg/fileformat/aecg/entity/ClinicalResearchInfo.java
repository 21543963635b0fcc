/*
 * Plain holder, with no XML binding, for clinical research context: the CRO model's trial and
 * site, plus a received date-time.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.cro.model.ClinicalTrialSite;

import java.time.ZonedDateTime;

public class ClinicalResearchInfo {

    // the CRO model trial, not the aECG entity of the same name in this package
    private ch.schiller.cro.model.ClinicalTrial trial;

    private ClinicalTrialSite site;

    /**
     * A ZonedDateTime, so the stored value keeps its offset and time zone along with the instant.
     */
    private ZonedDateTime receivedDateTime;

    public ch.schiller.cro.model.ClinicalTrial getTrial() {
        return trial;
    }

    /**
     * The parameter is named protocol, but it is stored as the trial and returned by getTrial.
     */
    public void setTrial(ch.schiller.cro.model.ClinicalTrial protocol) {
        this.trial = protocol;
    }

    public ClinicalTrialSite getSite() {
        return site;
    }

    public void setSite(ClinicalTrialSite site) {
        this.site = site;
    }

    public ZonedDateTime getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(ZonedDateTime receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }
}
