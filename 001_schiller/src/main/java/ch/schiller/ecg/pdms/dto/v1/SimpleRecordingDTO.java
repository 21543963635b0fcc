/*
 * Carries a single recording's attributes through XML using JAXB field access, and turns them into
 * a SimpleRecording model with getRecording. The class declares no setters and no constructor, so
 * its fields are filled by unmarshalling or keep their defaults. The nested lock and measurement
 * DTOs are converted through their own getters inside getRecording. Enums, ResponsiblePerson
 * values and wrapper-typed numbers are handed to the model as they are. Equality and hashing
 * depend on id alone, so two instances with different contents but the same id compare equal.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;

import java.time.ZonedDateTime;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A document to represent a recording.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SimpleRecordingDTO {

  /**
   * Only this field takes part in equals and hashCode; a null id is allowed, and two DTOs whose
   * ids are both null compare equal.
   */
  private String id;
  private ERecordingType recordingType;
  private ELeadConfiguration leadConfiguration;
  /**
   * AdapterDateTime produces and parses the XML text form of this ZonedDateTime.
   */
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime startTime;
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime endTime;
  private String deviceId;
  private String deviceSerialNr;
  private String deviceModel;
  private String deviceVersion;
  private String room;
  private RecordingLockDTO lock;
  /**
   * These are primitive bytes, so when the XML omits emergency or markAsRead the value stays 0 and
   * reaches the model as 0, while the wrapper fields below stay null when absent.
   */
  private byte emergency;
  private byte markAsRead;
  private String externalRecordingId;
  /**
   * These are wrapper types, so a missing internalRecordingId or jobId reaches the model as null.
   */
  private Long internalRecordingId;
  private Long jobId;
  private String orderId;
  private String orderProtocol;
  private String studyId;
  private String studyDescription;
  private ERecordingState recordingState;
  private EInterpretationCategory category;
  private ERecordingSyncState synced;
  /**
   * Height, weight and age take their XML text form through AdapterInteger; an absent element
   * leaves the field null.
   */
  @XmlJavaTypeAdapter(AdapterInteger.class)
  private Integer height;
  @XmlJavaTypeAdapter(AdapterInteger.class)
  private Integer weight;
  @XmlJavaTypeAdapter(AdapterInteger.class)
  private Integer age;
  private String orderingProvider;
  /**
   * The measurement is held in its DTO form and becomes a model object only inside getRecording.
   */
  private SimpleMeasurementDTO measurement;
  private ResponsiblePerson acquiringTechnician;
  private String relatedDepartment;
  private String relatedInstitute;
  private String genericData1;
  private String genericData2;
  private String genericData3;
  private EConsciousness consciousness;
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime validatedDateTime;
  private ResponsiblePerson validatedBy;

  /**
   * Builds a new SimpleRecording on each call and passes every field to its matching setter,
   * including fields that are null.
   */
  public SimpleRecording getRecording() {
    final SimpleRecording recording = new SimpleRecording();
    recording.setId(this.id);
    recording.setRecordingType(this.recordingType);
    recording.setLeadConfiguration(leadConfiguration);
    recording.setStartTime(this.startTime);
    recording.setEndTime(this.endTime);
    recording.setDeviceId(deviceId);
    recording.setDeviceSerialNr(deviceSerialNr);
    recording.setDeviceModel(deviceModel);
    recording.setDeviceVersion(deviceVersion);
    recording.setRoom(room);
    // The lock is optional, so an absent lock is passed on as null instead of being converted.
    recording.setLock(lock == null ? null : lock.getRecordingLock());
    recording.setEmergency(emergency);
    recording.setMarkAsRead(markAsRead);
    recording.setExternalRecordingId(externalRecordingId);
    recording.setInternalRecordingId(internalRecordingId);
    recording.setJobId(jobId);
    recording.setOrderId(orderId);
    recording.setOrderProtocol(orderProtocol);
    recording.setStudyId(studyId);
    recording.setStudyDescription(studyDescription);
    recording.setRecordingState(recordingState);
    recording.setCategory(category);
    recording.setSynced(synced);
    recording.setHeight(height);
    recording.setWeight(weight);
    recording.setAge(age);
    recording.setOrderingProvider(orderingProvider);
    // The same null guard applies here: a missing measurement stays null in the model.
    recording.setMeasurement(
        measurement == null ? null : measurement.getMeasurement());
    recording.setAcquiringTechnician(acquiringTechnician);
    recording.setRelatedDepartment(relatedDepartment);
    recording.setRelatedInstitute(relatedInstitute);
    recording.setGenericData1(genericData1);
    recording.setGenericData2(genericData2);
    recording.setGenericData3(genericData3);
    recording.setConsciousness(consciousness);
    recording.setValidatedDateTime(validatedDateTime);
    recording.setValidatedBy(validatedBy);

    return recording;
  }

  @Override
  public int hashCode() {
    // The hash is seeded with 7 and multiplied by 97, so a null id hashes to 679 and any other id
    // to 679 plus the id's String hash, with int overflow wrapping.
    int hash = 7;
    hash = 97 * hash + Objects.hashCode(this.id);
    return hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing exact classes, rather than using instanceof, means a subclass instance never
    // equals a SimpleRecordingDTO, even when the ids match.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SimpleRecordingDTO other = (SimpleRecordingDTO) obj;
    return Objects.equals(this.id, other.id);
  }

  @Override
  public String toString() {
    // Fields are printed in a fixed order that differs from declaration order; measurement,
    // relatedDepartment and relatedInstitute are not included.
    final StringBuilder builder = new StringBuilder();
    builder.append("SimpleRecordingDTO{");
    builder.append("acquiringTechnician=").append(acquiringTechnician);
    builder.append(",consciousness=").append(consciousness);
    builder.append(",deviceId=").append(deviceId);
    builder.append(",deviceModel=").append(deviceModel);
    builder.append(",deviceSerialNr=").append(deviceSerialNr);
    builder.append(",deviceVersion=").append(deviceVersion);
    builder.append(",room=").append(room);
    builder.append(",endtime=").append(endTime);
    builder.append(",emergency=").append(emergency);
    builder.append(",markAsRead=").append(markAsRead);
    builder.append(",height=").append(height);
    builder.append(",age=").append(age);
    builder.append(",id=").append(id);
    builder.append(",jobId=").append(jobId);
    builder.append(",orderingProvider=").append(orderingProvider);
    builder.append(",lock=").append(lock);
    builder.append(",orderId=").append(orderId);
    builder.append(",orderProtocol=").append(orderProtocol);
    builder.append(",studyId=").append(studyId);
    builder.append(",studyDescription=").append(studyDescription);
    builder.append(",recordingType=").append(recordingType);
    builder.append(",leadConfiguration=").append(leadConfiguration);
    builder.append(",recordingState=").append(recordingState);
    builder.append(",starttime=").append(startTime);
    builder.append(",weight=").append(weight);
    builder.append(",category=").append(category);
    builder.append(",synced=").append(synced);
    builder.append(",externalRecordingId=").append(externalRecordingId);
    builder.append(",internalRecordingId=").append(internalRecordingId);
    builder.append(",genericData1=").append(genericData1);
    builder.append(",genericData2=").append(genericData2);
    builder.append(",genericData3=").append(genericData3);
    builder.append(",validatedDateTime=").append(validatedDateTime);
    builder.append(",validatedBy=").append(validatedBy);
    builder.append('}');
    return builder.toString();
  }

}
