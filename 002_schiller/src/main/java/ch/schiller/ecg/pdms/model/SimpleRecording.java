/*
 * Carries the summary data of one recording: type, lead setup, timing, device, order and study
 * data, state values, patient measurements and responsible persons. These are plain fields filled
 * through setters. The class has no equals or hashCode override, so two instances are equal only
 * if they are the same object, unlike the id-based SimpleVisit and SimplePatient. The visit field
 * is the upward link in a recording, visit and patient tree, and SimpleVisit.addRecording sets it
 * when it adds the recording to the visit's list.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;

import java.time.ZonedDateTime;

/**
 * Light recording of a recording list: the list fields of a recording and its visit node.
 */
public class SimpleRecording {

    private String id;
    private ERecordingType recordingType;
    private ELeadConfiguration leadConfiguration;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private String deviceId;
    private String deviceSerialNr;
    private String deviceModel;
    private String deviceVersion;
    private String room;
    /**
     * Holds the caller's RecordingLock object itself; that class has setters, so later changes to
     * it show through here.
     */
    private RecordingLock lock;
    /**
     * Kept as a byte rather than a boolean, so it can hold any value from -128 to 127.
     */
    private byte emergency;
    /**
     * A byte like emergency, with the same range.
     */
    private byte markAsRead;
    private String externalRecordingId;
    /**
     * Boxed, so null is possible and is distinct from 0.
     */
    private Long internalRecordingId;
    /**
     * Boxed Long; null is allowed.
     */
    private Long jobId;
    private String orderId;
    private String orderProtocol;
    private String studyId;
    private String studyDescription;
    private ERecordingState recordingState;
    private EInterpretationCategory category;
    private ERecordingSyncState synced;
    /**
     * height, weight and age are Integer rather than int, so each can be null when no value was
     * given.
     */
    private Integer height;
    private Integer weight;
    private Integer age;
    private String orderingProvider;
    /**
     * Stores the given measurement object by reference, without a copy.
     */
    private AbstractMeasurement measurement;
    /**
     * The same ResponsiblePerson object is stored, so two recordings set from one instance share
     * it.
     */
    private ResponsiblePerson acquiringTechnician;
    private String relatedDepartment;
    private String relatedInstitute;
    private String genericData1;
    private String genericData2;
    private String genericData3;
    private EConsciousness consciousness;
    private ZonedDateTime validatedDateTime;
    /**
     * Stored by reference, like acquiringTechnician.
     */
    private ResponsiblePerson validatedBy;
    /**
     * Upward link to the containing visit; addRecording on the visit sets it, so a recording added
     * that way always points back to it.
     */
    private SimpleVisit visit;

    public void setId(String id) {
        this.id = id;
    }

    public void setRecordingType(ERecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSerialNr(String deviceSerialNr) {
        this.deviceSerialNr = deviceSerialNr;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setLock(RecordingLock lock) {
        this.lock = lock;
    }

    public void setEmergency(byte emergency) {
        this.emergency = emergency;
    }

    public void setMarkAsRead(byte markAsRead) {
        this.markAsRead = markAsRead;
    }

    public void setExternalRecordingId(String externalRecordingId) {
        this.externalRecordingId = externalRecordingId;
    }

    public void setInternalRecordingId(Long internalRecordingId) {
        this.internalRecordingId = internalRecordingId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderProtocol(String orderProtocol) {
        this.orderProtocol = orderProtocol;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    public void setRecordingState(ERecordingState recordingState) {
        this.recordingState = recordingState;
    }

    public void setCategory(EInterpretationCategory category) {
        this.category = category;
    }

    public void setSynced(ERecordingSyncState synced) {
        this.synced = synced;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setOrderingProvider(String orderingProvider) {
        this.orderingProvider = orderingProvider;
    }

    public void setMeasurement(AbstractMeasurement measurement) {
        this.measurement = measurement;
    }

    public void setAcquiringTechnician(ResponsiblePerson acquiringTechnician) {
        this.acquiringTechnician = acquiringTechnician;
    }

    public void setRelatedDepartment(String relatedDepartment) {
        this.relatedDepartment = relatedDepartment;
    }

    public void setRelatedInstitute(String relatedInstitute) {
        this.relatedInstitute = relatedInstitute;
    }

    public void setGenericData1(String genericData1) {
        this.genericData1 = genericData1;
    }

    public void setGenericData2(String genericData2) {
        this.genericData2 = genericData2;
    }

    public void setGenericData3(String genericData3) {
        this.genericData3 = genericData3;
    }

    public void setConsciousness(EConsciousness consciousness) {
        this.consciousness = consciousness;
    }

    public void setValidatedDateTime(ZonedDateTime validatedDateTime) {
        this.validatedDateTime = validatedDateTime;
    }

    public void setValidatedBy(ResponsiblePerson validatedBy) {
        this.validatedBy = validatedBy;
    }

    public SimpleVisit getVisit() {
        return visit;
    }

    /**
     * Sets only this side of the link and does not add the recording to the visit's list; use
     * SimpleVisit.addRecording to update both sides.
     */
    public void setVisit(SimpleVisit visit) {
        this.visit = visit;
    }
}
