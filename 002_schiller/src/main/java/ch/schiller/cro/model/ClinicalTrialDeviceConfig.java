/*
 * Holds a device's clinical-trial configuration text, keyed by serial number, with the trial
 * assignments that point to it and two timestamps that tell whether the latest change has been
 * downloaded. lastChange starts at construction time and lastDownloadedChange starts null, so a
 * new object reports itself unsynced until a download time is set. Adding an assignment also links
 * it back to this object, while removal only drops it from the set.
 */
package ch.schiller.cro.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class ClinicalTrialDeviceConfig implements IUnique {
    /**
     * A fresh random UUID string per instance, replaceable through setId; equals and hashCode
     * ignore it.
     */
    private String id = UUID.randomUUID().toString();
    private String serialNumber;
    private ZonedDateTime lastChange;
    private ZonedDateTime lastDownloadedChange;
    private String currentDeviceConfig;

    private Set<TrialAssignment> trialAssignments = new HashSet<>();

    public ClinicalTrialDeviceConfig() {
        this.lastChange = ZonedDateTime.now();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ZonedDateTime getLastChange() {
        return lastChange;
    }

    public void setLastChange(ZonedDateTime lastChange) {
        this.lastChange = lastChange;
    }

    public ZonedDateTime getLastDownloadedChange() {
        return lastDownloadedChange;
    }

    public void setLastDownloadedChange(ZonedDateTime lastDownloadedChange) {
        this.lastDownloadedChange = lastDownloadedChange;
    }

    /**
     * Example: change and download both at 10:00 gives true, a change at 10:05 after a 10:00
     * download gives false, and no download yet gives false.
     */
    public boolean isConfigSynced() {
        return lastDownloadedChange != null && !lastChange.isAfter(lastDownloadedChange);
    }
    
    public String getCurrentDeviceConfig() {
        return currentDeviceConfig;
    }

    public void setCurrentDeviceConfig(String currentDeviceConfig) {
        this.currentDeviceConfig = currentDeviceConfig;
    }
    
    public Set<TrialAssignment> getTrialAssignments() {
        return trialAssignments;
    }

    public void setTrialAssignments(Set<TrialAssignment> trialAssignemnts) {
        this.trialAssignments = trialAssignemnts;
    }
    
    /**
     * TrialAssignment does not override equals, so contains checks identity; an assignment already
     * present is neither added again nor relinked.
     */
    public void addTrialAssignment(TrialAssignment trialAssignment) {
        if (!trialAssignments.contains(trialAssignment)) {
            trialAssignments.add(trialAssignment);
            trialAssignment.setDevice(this);
        }
    }

    public void removeTrialAssignment(TrialAssignment trialProtocol) {
        trialAssignments.remove(trialProtocol);
    }

    /**
     * Equality uses the serial number alone, so two objects whose serial numbers are both null are
     * equal; hashCode below uses the same field to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ClinicalTrialDeviceConfig other = (ClinicalTrialDeviceConfig) obj;
        if (!Objects.equals(this.serialNumber, other.serialNumber)) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.serialNumber);
        return hash;
    }
}
