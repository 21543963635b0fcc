/*
 * Models a visit: an id, admission data, three responsible persons, a UTC start and end time, and
 * sets of recordings and visit cache entries. The constructor fills defaults, so a new visit has
 * empty physicians, starts now and stays open until an end time is set. Recordings and cache
 * entries are attached through the add methods, which also hand this visit to each child, and
 * clone rebuilds that graph for the copy. equals and hashCode use only id, while equalsShallow
 * compares scalar fields and physicians but no child sets and not the patient.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class Visit implements IUnique, ICloneable<Visit> {

    private Patient patient;
    private String id;
    private String visitId;
    private EPatientClass patientClass = EPatientClass.Unknown;
    private EAdmissionType admissionType = EAdmissionType.Undefined;
    private String location;
    private ResponsiblePerson attendingPhysician;
    private ResponsiblePerson referringPhysician;
    private ResponsiblePerson consultingPhysician;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private Set<Recording> recordings;
    private Set<VisitCache> visitCacheValues;
    private String comment;
    private int dataSourceFlag;

    /**
     * patient, visitId, location, comment and endTime start null here, and dataSourceFlag starts
     * at zero.
     */
    public Visit() {
        id = UUID.randomUUID().toString();
        attendingPhysician = new ResponsiblePerson();
        referringPhysician = new ResponsiblePerson();
        consultingPhysician = new ResponsiblePerson();
        // Uses UTC directly, matching the normalisation that setStartTime applies.
        startTime = ZonedDateTime.now(ZoneOffset.UTC);
        recordings = new HashSet<>();
        visitCacheValues = new HashSet<>();
    }

    /**
     * A visit counts as open only while endTime is null.
     */
    public boolean isOpen() {
        return endTime == null;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public EPatientClass getPatientClass() {
        return patientClass;
    }

    public void setPatientClass(EPatientClass patientClass) {
        this.patientClass = patientClass;
    }

    public EAdmissionType getAdmissionType() {
        return admissionType;
    }

    public void setAdmissionType(EAdmissionType admissionType) {
        this.admissionType = admissionType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ResponsiblePerson getAttendingPhysician() {
        return attendingPhysician;
    }

    public void setAttendingPhysician(ResponsiblePerson attendingPhysician) {
        this.attendingPhysician = attendingPhysician;
    }

    public ResponsiblePerson getReferringPhysician() {
        return referringPhysician;
    }

    public void setReferringPhysician(ResponsiblePerson referringPhysician) {
        this.referringPhysician = referringPhysician;
    }

    public ResponsiblePerson getConsultingPhysician() {
        return consultingPhysician;
    }

    public void setConsultingPhysician(ResponsiblePerson consultingPhysician) {
        this.consultingPhysician = consultingPhysician;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(ZonedDateTime startTime) {
        // Stored as the same instant in UTC, so 10:00 at +02:00 becomes 08:00Z.
        // ZonedDateTime.equals also compares the zone, and this keeps equalsShallow from treating
        // one instant in two zones as different.
        this.startTime = startTime != null ? startTime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public ZonedDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(ZonedDateTime endTime) {
        // Normalised to UTC like the start time; null clears it and makes isOpen true again.
        this.endTime = endTime != null ? endTime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public Set<Recording> getRecordings() {
        return recordings;
    }

    public void setRecordings(Set<Recording> recordings) {
        this.recordings = recordings;
    }

    /**
     * The set add relies on Recording's equals and hashCode. setVisit(this) is called whether or
     * not the add changed the set.
     */
    public void addRecording(Recording recording) {
        recordings.add(recording);
        recording.setVisit(this);
    }

    /**
     * Only removes the recording from the set; setVisit is not called on it.
     */
    public void removeRecording(Recording recording) {
        recordings.remove(recording);
    }

    public Set<VisitCache> getVisitCacheValues() {
        return visitCacheValues;
    }

    public void setVisitCacheValues(Set<VisitCache> visitCacheValues) {
        this.visitCacheValues = visitCacheValues;
    }

    public void addVisitCache(VisitCache visitCache) {
        visitCacheValues.add(visitCache);
        visitCache.setVisit(this);
    }

    /**
     * Like removeRecording, this only takes the entry out of the set, without calling setVisit.
     */
    public void removeVisitCache(VisitCache visitCache) {
        visitCacheValues.remove(visitCache);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDataSourceFlag() {
        return dataSourceFlag;
    }

    public void setDataSourceFlag(int dataSourceFlag) {
        this.dataSourceFlag = dataSourceFlag;
    }

    @Override
    public Visit clone() {
        try {
            // super.clone copies every field, so id is kept and the clone equals this visit.
            // Strings, enums and the immutable times stay shared, while physicians and both child
            // sets are rebuilt below.
            Visit visit = (Visit) super.clone();
            visit.attendingPhysician = attendingPhysician != null ? attendingPhysician.clone() : null;
            visit.referringPhysician = referringPhysician != null ? referringPhysician.clone() : null;
            visit.consultingPhysician = consultingPhysician != null ? consultingPhysician.clone() : null;
            // New sets are assigned before adding so the cloned children do not land in this
            // visit's sets. addRecording and addVisitCache call setVisit with the clone on each
            // child.
            visit.recordings = new HashSet<>();
            for (Recording recording : recordings) {
                visit.addRecording(recording.clone());
            }
            visit.visitCacheValues = new HashSet<>();
            for (VisitCache visitCache : visitCacheValues) {
                visit.addVisitCache(visitCache.clone());
            }
            // The clone carries no patient; setPatient is needed to attach it to one.
            visit.patient = null;
            return visit;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public String toString() {
        // Lists most fields, but not patient, visitCacheValues or dataSourceFlag.
        StringBuilder builder = new StringBuilder();
        builder.append("Visit{");
        builder.append("admissionType=").append(admissionType);
        builder.append(",attendingPhysician=").append(attendingPhysician);
        builder.append(",comment=").append(comment);
        builder.append(",consultingPhysician=").append(consultingPhysician);
        builder.append(",endTime=").append(endTime);
        builder.append(",id=").append(id);
        builder.append(",patientClass=").append(patientClass);
        builder.append(",recordings=").append(recordings);
        builder.append(",referringPhysician=").append(referringPhysician);
        builder.append(",startTime=").append(startTime);
        builder.append(",visitId=").append(visitId);
        builder.append(",location=").append(location);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Visit other = (Visit) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Derived from id alone to stay consistent with equals: 5 * 53 = 265 plus the id hash, or
        // just 265 for a null id.
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Adds field-by-field comparison on top of id equality, and a null other fails that first
     * check. Physicians are compared with ResponsiblePerson's equals. Patient, recordings and
     * visitCacheValues are not compared.
     */
    public boolean equalsShallow(Visit other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.visitId, other.visitId)) {
            return false;
        }
        if (this.patientClass != other.patientClass) {
            return false;
        }
        if (this.admissionType != other.admissionType) {
            return false;
        }
        if (!Objects.equals(this.location, other.location)) {
            return false;
        }
        if (!Objects.equals(this.attendingPhysician, other.attendingPhysician)) {
            return false;
        }
        if (!Objects.equals(this.referringPhysician, other.referringPhysician)) {
            return false;
        }
        if (!Objects.equals(this.consultingPhysician, other.consultingPhysician)) {
            return false;
        }
        if (!Objects.equals(getStartTime(), other.getStartTime())) {
            return false;
        }
        if (!Objects.equals(getEndTime(), other.getEndTime())) {
            return false;
        }
        if (!Objects.equals(this.comment, other.comment)) {
            return false;
        }
        if (this.dataSourceFlag != other.dataSourceFlag) {
            return false;
        }
        return true;
    }
}
