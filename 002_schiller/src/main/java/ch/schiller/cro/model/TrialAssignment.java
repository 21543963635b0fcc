/*
 * Links one trial-configured device to a trial and a site, and gets a random UUID string as its id
 * at creation. It overrides neither equals nor hashCode, so sets holding it, such as a device's
 * assignment set, compare instances by identity.
 */
package ch.schiller.cro.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.UUID;

public class TrialAssignment implements IUnique {
    private String id = UUID.randomUUID().toString();
    private ClinicalTrialDeviceConfig device;
    private ClinicalTrial trial;
    private ClinicalTrialSite site;
    
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public ClinicalTrialDeviceConfig getDevice() {
        return device;
    }

    public void setDevice(ClinicalTrialDeviceConfig device) {
        this.device = device;
    }

    public ClinicalTrial getTrial() {
        return trial;
    }

    public void setTrial(ClinicalTrial trial) {
        this.trial = trial;
    }

    public ClinicalTrialSite getSite() {
        return site;
    }

    public void setSite(ClinicalTrialSite site) {
        this.site = site;
    }
}
