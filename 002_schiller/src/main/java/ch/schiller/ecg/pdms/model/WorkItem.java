/*
 * Holds one work list order: a job id, state, recording type, source interface, priority, device
 * ids, order and study data, clinical texts, generic fields, a start time and the owning Visit. It
 * also keeps a set of WorkItemCache name and value entries. The enum fields start at fixed
 * defaults instead of null. addWorkItemCache inserts an entry and points it back at this item.
 * WorkItem has no equals or hashCode override, so it uses object identity, while its cache entries
 * are deduplicated by their ids.
 */
package ch.schiller.ecg.pdms.model;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * An order of the work list: a recording to be made for a visit.
 */
public class WorkItem {

    private Long jobId;
    /**
     * A new item starts in the Off state, not with a null state.
     */
    private EWorkItemState state = EWorkItemState.Off;
    /**
     * Starts as Unknown, so getRecordingType returns a constant until it is set.
     */
    private ERecordingType recordingType = ERecordingType.Unknown;
    /**
     * sourceType and priority both start at their UNDEFINED constants.
     */
    private ECommInterface sourceType = ECommInterface.UNDEFINED;
    private EWorkItemPriority priority = EWorkItemPriority.UNDEFINED;
    private String acquiringDeviceId;
    private String deviceId;
    private String orderId;
    private String studyId;
    private String studyDescription;
    private String medicine;
    private String diagnosis;
    private String indication;
    private String remark;
    private String orderingProvider;
    private String orderProtocol;
    private String genericData1;
    private String genericData2;
    private String genericData3;
    private ZonedDateTime startTime;
    private Visit visit;
    /**
     * A HashSet uses WorkItemCache.equals and hashCode, which compare only the id; each new entry
     * gets its own random UUID, so separately created entries never collide unless an id is set by
     * hand.
     */
    private Set<WorkItemCache> workItemCacheValues = new HashSet<>();

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public EWorkItemState getState() {
        return state;
    }

    public void setState(EWorkItemState state) {
        this.state = state;
    }

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(ERecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public ECommInterface getSourceType() {
        return sourceType;
    }

    public void setSourceType(ECommInterface sourceType) {
        this.sourceType = sourceType;
    }

    public EWorkItemPriority getPriority() {
        return priority;
    }

    public void setPriority(EWorkItemPriority priority) {
        this.priority = priority;
    }

    public String getAcquiringDeviceId() {
        return acquiringDeviceId;
    }

    public void setAcquiringDeviceId(String acquiringDeviceId) {
        this.acquiringDeviceId = acquiringDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getStudyDescription() {
        return studyDescription;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderingProvider() {
        return orderingProvider;
    }

    public void setOrderingProvider(String orderingProvider) {
        this.orderingProvider = orderingProvider;
    }

    public String getOrderProtocol() {
        return orderProtocol;
    }

    public void setOrderProtocol(String orderProtocol) {
        this.orderProtocol = orderProtocol;
    }

    public String getGenericData1() {
        return genericData1;
    }

    public void setGenericData1(String genericData1) {
        this.genericData1 = genericData1;
    }

    public String getGenericData2() {
        return genericData2;
    }

    public void setGenericData2(String genericData2) {
        this.genericData2 = genericData2;
    }

    public String getGenericData3() {
        return genericData3;
    }

    public void setGenericData3(String genericData3) {
        this.genericData3 = genericData3;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    public Visit getVisit() {
        return visit;
    }

    /**
     * Sets only this reference; nothing in this class registers the item with the visit.
     */
    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    /**
     * Returns the live set rather than a copy; entries added through it directly do not get their
     * back link set.
     */
    public Set<WorkItemCache> getWorkItemCacheValues() {
        return workItemCacheValues;
    }

    /**
     * Sets the back reference of the cache value as well.
     */
    public void addWorkItemCache(WorkItemCache workItemCache) {
        // If an entry with the same id is already in the set, add ignores it, but the next line
        // still points the new entry at this item.
        workItemCacheValues.add(workItemCache);
        workItemCache.setWorkItem(this);
    }

    @Override
    public String toString() {
        // Shows only the job id, state and order id.
        return "WorkItem{jobId=" + jobId + ",state=" + state + ",orderId=" + orderId + '}';
    }
}
