/*
 * Maps a Visit to and from the XML element visit. It carries the visit's fields, its cache entries
 * as VisitCacheDTO, only the ids of its recordings, an optional audit message and, when requested,
 * the whole owning patient. The three-argument constructor reads from the model. getVisit rebuilds
 * a Visit, keeps only cache entries that report isValid and, when a patient is embedded, adds the
 * new visit to a rebuilt Patient. Recording ids and the audit message are not applied in getVisit;
 * callers read them through getRecordingUids and getAuditMessage.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EAdmissionType;
import ch.schiller.ecg.pdms.model.EPatientClass;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.VisitCache;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "visit")
@XmlAccessorType(XmlAccessType.FIELD)
public class VisitDTO implements ISchillerDTO {

  private static final long serialVersionUID = 1;

  private String uid;
  /**
   * Holds the owning patient's id when the visit has a patient, and is kept even when the patient
   * itself is not embedded.
   */
  private String parentUid;
  private String visitId;
  private EPatientClass patientClass;
  private EAdmissionType admissionType;
  private String location;
  private ResponsiblePerson attendingPhysician;
  private ResponsiblePerson referringPhysician;
  private ResponsiblePerson consultingPhysician;
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime startTime;
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime endTime;
  private String comment;
  /**
   * This is a primitive int, so a visit read from XML without this element gets 0.
   */
  private int dataSourceFlag;

  /**
   * Both sets stay null when the visit has nothing to put in them, so the XML contains no empty
   * elements.
   */
  private Set<VisitCacheDTO> visitCache;
  private Set<String> recordingUid;

  private AuditMessageDTO auditMessage;

  /**
   * Filled only when storeParent was true or setPatient was called.
   */
  private PatientDTO patient;

  public VisitDTO() {
  }

  public VisitDTO(final Visit visit) {
    // This constructor embeds neither an audit message nor the patient.
    this(visit, null, false);
  }

  public VisitDTO(final Visit visit, final AuditMessage auditMessage,
      final boolean storeParent) {
    uid = visit.getId();
    if (visit.getPatient() != null) {
      parentUid = visit.getPatient().getId();
    }
    visitId = visit.getVisitId();
    patientClass = visit.getPatientClass();
    admissionType = visit.getAdmissionType();
    location = visit.getLocation();
    // Empty physicians are reduced to null so they are left out of the XML, and getVisit then
    // leaves the model's value for that role untouched.
    attendingPhysician = getPersonIfNotEmpty(visit.getAttendingPhysician());
    referringPhysician = getPersonIfNotEmpty(visit.getReferringPhysician());
    consultingPhysician = getPersonIfNotEmpty(visit.getConsultingPhysician());
    startTime = visit.getStartTime();
    endTime = visit.getEndTime();
    comment = visit.getComment();
    dataSourceFlag = visit.getDataSourceFlag();

    extractVisitChache(visit);
    extractRecordingUuids(visit);

    if (auditMessage != null) {
      this.auditMessage = new AuditMessageDTO(auditMessage);
    }

    if (storeParent) {
      patient = new PatientDTO(visit.getPatient());
    }
  }

  private ResponsiblePerson getPersonIfNotEmpty(
      final ResponsiblePerson person) {
    return person != null && !person.isEmpty() ? person : null;
  }

  /**
   * Puts all uuid's from the recordings into the VisitDTO. The set is only
   * kept if it is not empty, so no empty sets appear in the xml.
   *
   * @param visit the visit
   */
  private void extractRecordingUuids(final Visit visit) {
    final Set<String> ruid = new HashSet<>();

    // Recordings whose id is still null are skipped, so only recordings that already have an id
    // are listed.
    for (Recording recording : visit.getRecordings()) {
      if (recording.getId() != null) {
        ruid.add(recording.getId());
      }
    }

    if (!ruid.isEmpty()) {
      recordingUid = ruid;
    }
  }

  /**
   * Adds the VisitCache Model to the DTO, so it can be processed later. There
   * won't be any children if the visitCacheSet is empty to hide this in the
   * XML.
   *
   * @param visit the visit
   */
  private void extractVisitChache(final Visit visit) {
    final Set<VisitCacheDTO> visitCacheSet = new HashSet<>();

    for (VisitCache vc : visit.getVisitCacheValues()) {
      visitCacheSet.add(new VisitCacheDTO(vc));
    }

    if (!visitCacheSet.isEmpty()) {
      visitCache = visitCacheSet;
    }

  }

  public String getId() {
    return uid;
  }

  /**
   * Fields behind a null check are set only when present, so the new Visit keeps its own defaults
   * for them; visitId, location, endTime and comment are copied even when null.
   */
  public Visit getVisit() {
    final Visit visit = new Visit();
    if (uid != null) {
      visit.setId(uid);
    }
    visit.setVisitId(visitId);
    if (patientClass != null) {
      visit.setPatientClass(patientClass);
    }
    if (admissionType != null) {
      visit.setAdmissionType(admissionType);
    }
    visit.setLocation(location);
    if (attendingPhysician != null) {
      visit.setAttendingPhysician(attendingPhysician);
    }
    if (referringPhysician != null) {
      visit.setReferringPhysician(referringPhysician);
    }
    if (consultingPhysician != null) {
      visit.setConsultingPhysician(consultingPhysician);
    }
    if (startTime != null) {
      visit.setStartTime(startTime);
    }
    visit.setEndTime(endTime);
    visit.setComment(comment);
    visit.setDataSourceFlag(dataSourceFlag);

    if (visitCache != null) {
      for (VisitCacheDTO visitCacheDTO : visitCache) {
        // getVisitCache builds a new object on each call, so the entry tested here and the entry
        // added are separate instances of the same data.
        if (visitCacheDTO.getVisitCache().isValid()) {
          visit.addVisitCache(visitCacheDTO.getVisitCache());
        }
      }
    }

    // The new visit is added to a freshly rebuilt Patient, linking it to that new patient object.
    if (patient != null) {
      Patient parentPatient = patient.getPatient();
      parentPatient.addVisit(visit);
    }

    return visit;
  }

  public PatientDTO getPatient() {
    return patient;
  }

  public void setPatient(final PatientDTO patient) {
    this.patient = patient;
  }

  public String getParentUid() {
    return parentUid;
  }

  public Set<String> getRecordingUids() {
    // Returns a new empty set when none was stored, so callers can iterate without a null check;
    // otherwise it returns the stored set itself, so changes to it affect this DTO.
    return recordingUid != null ? recordingUid : new HashSet<>();
  }

  public AuditMessage getAuditMessage() {
    return auditMessage == null ? null : auditMessage.getAuditMessage();
  }

}
