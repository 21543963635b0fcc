/*
 * A middle node of a light recording list tree. It holds visit details and three physician roles,
 * links up to its SimplePatient, and holds the SimpleRecordings below it. equals and hashCode use
 * only the id, so two visit nodes built separately for the same id are equal. addRecording updates
 * both sides of the visit-to-recording link. setPatient updates only the upward side, which
 * SimplePatient.addVisit also sets.
 */
package ch.schiller.ecg.pdms.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Light visit node of a recording list; equality uses only the id.
 */
public class SimpleVisit {

    private String id;
    private String visitId;
    private String location;
    private ZonedDateTime startTime;
    private ResponsiblePerson attendingPhysician;
    private ResponsiblePerson referringPhysician;
    private ResponsiblePerson consultingPhysician;
    private SimplePatient patient;
    /**
     * The list is final and an ArrayList, so it keeps the order of addition and accepts the same
     * recording more than once.
     */
    private final Collection<SimpleRecording> recordings = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    public void setAttendingPhysician(ResponsiblePerson attendingPhysician) {
        this.attendingPhysician = attendingPhysician;
    }

    public void setReferringPhysician(ResponsiblePerson referringPhysician) {
        this.referringPhysician = referringPhysician;
    }

    public void setConsultingPhysician(ResponsiblePerson consultingPhysician) {
        this.consultingPhysician = consultingPhysician;
    }

    public SimplePatient getPatient() {
        return patient;
    }

    /**
     * Sets only the upward link; SimplePatient.addVisit calls it after adding this visit to the
     * patient's list.
     */
    public void setPatient(SimplePatient patient) {
        this.patient = patient;
    }

    /**
     * Sets the back reference of the recording as well.
     */
    public void addRecording(SimpleRecording recording) {
        // If the recording was already added to another visit, it stays in that list too; only its
        // back link moves here.
        recordings.add(recording);
        recording.setVisit(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares ids only; two visits that both have null ids count as equal.
        return Objects.equals(this.id, ((SimpleVisit) obj).id);
    }

    @Override
    public int hashCode() {
        // With a null id the hash is 53 * 5 + 0 = 265, the same for every visit without an id.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
