/*
 * Converts a work item model to and from an XML-bindable form. The model constructor copies the
 * scalar fields and wraps each cache entry in its own DTO. It can also wrap the visit and that
 * visit's patient. getWorkItem builds a fresh model from these copies, keeping only cache entries
 * that report themselves valid and always attaching a visit linked to a patient. The audit message
 * moves only through its own getter and setter, not through either conversion.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.ECommInterface;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.ecg.pdms.model.WorkItemCache;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * FIELD access binds the private fields rather than the getters, so each field name is also its
 * XML element name, and renaming a field changes the document format.
 */
@XmlRootElement(name = "workitem")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkItemDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;

    private Long                jobId;
    private EWorkItemState      state;
    private ERecordingType      recordingType;
    private ECommInterface      sourceType;
    private EWorkItemPriority   priority;

    private String  acquiringDeviceId;
    private String  deviceId;
    private String  orderId;
    private String  studyId;
    private String  studyDescription;
    private String  medicine;
    private String  diagnosis;
    private String  indication;
    private String  remark;
    private String  orderingProvider;
    private String  orderProtocol;
    private String  genericData1;
    private String  genericData2;
    private String  genericData3;
    /**
     * The start time is read and written through AdapterDateTime because javax JAXB has no
     * built-in mapping for ZonedDateTime.
     */
    @XmlJavaTypeAdapter(value = AdapterDateTime.class)
    private ZonedDateTime
    		startTime;

    /**
     * The patient is kept beside the visit rather than inside it, and getWorkItem links the two
     * again when it rebuilds the model.
     */
    private PatientDTO patient;
    private VisitDTO   visit;

    /**
     * This set starts empty so that both the constructor and getWorkItem can iterate or add to it
     * without a null check when a work item has no cache entries.
     */
    private Set<WorkItemCacheDTO> workItemCache = new HashSet<>();

    private AuditMessageDTO auditMessage;

    public WorkItemDTO() {

    }

    /**
     * Includes the visit and its patient, the same as passing storeParent as true.
     */
    public WorkItemDTO(WorkItem workItem) {
        this(workItem, true);
    }

    /**
     * With storeParent false, visit and patient stay null, so getWorkItem later substitutes an
     * empty Visit and Patient. workItem must not be null.
     */
    public WorkItemDTO(WorkItem workItem, boolean storeParent) {
        this();

        this.jobId              = workItem.getJobId();
        this.state              = workItem.getState();
        this.recordingType      = workItem.getRecordingType();
        this.sourceType         = workItem.getSourceType();
        this.priority           = workItem.getPriority();
        this.acquiringDeviceId  = workItem.getAcquiringDeviceId();
        this.deviceId           = workItem.getDeviceId();
        this.orderId            = workItem.getOrderId();
        this.studyId            = workItem.getStudyId();
        this.studyDescription   = workItem.getStudyDescription();
        this.medicine           = workItem.getMedicine();
        this.diagnosis          = workItem.getDiagnosis();
        this.indication         = workItem.getIndication();
        this.remark             = workItem.getRemark();
        this.orderingProvider   = workItem.getOrderingProvider();
        this.orderProtocol      = workItem.getOrderProtocol();
        this.genericData1       = workItem.getGenericData1();
        this.genericData2       = workItem.getGenericData2();
        this.genericData3       = workItem.getGenericData3();
        this.startTime          = workItem.getStartTime();

        for (WorkItemCache wc : workItem.getWorkItemCacheValues()) {
            this.workItemCache.add(new WorkItemCacheDTO(wc));
        }

        // The patient is reached only through the visit, so a work item without a visit yields
        // neither. A visit without a patient yields a visit and a null patient.
        if (storeParent && workItem.getVisit() != null) {
            this.visit = new VisitDTO(workItem.getVisit());

            if (workItem.getVisit().getPatient() != null) {
                this.patient = new PatientDTO(workItem.getVisit().getPatient());
            }
        }
    }

    public Long getId() {
        return this.jobId;
    }

    public VisitDTO getVisit() {
        return this.visit;
    }

    /**
     * Builds a new model on each call. jobId is set even when null, while null enums and a null
     * start time skip their setters and leave whatever a new WorkItem already holds.
     */
    public WorkItem getWorkItem() {
        WorkItem workItem = new WorkItem();

        workItem.setJobId(this.jobId);
        if (this.state != null)             workItem.setState(this.state);
        if (this.recordingType != null)     workItem.setRecordingType(this.recordingType);
        if (this.sourceType != null)        workItem.setSourceType(this.sourceType);
        if (this.priority != null)          workItem.setPriority(this.priority);

        workItem.setAcquiringDeviceId(this.acquiringDeviceId);
        workItem.setDeviceId(this.deviceId);
        workItem.setOrderId(this.orderId);
        workItem.setStudyId(this.studyId);
        workItem.setStudyDescription(this.studyDescription);
        workItem.setMedicine(this.medicine);
        workItem.setDiagnosis(this.diagnosis);
        workItem.setIndication(this.indication);
        workItem.setRemark(this.remark);
        workItem.setOrderingProvider(this.orderingProvider);
        workItem.setOrderProtocol(this.orderProtocol);
        workItem.setGenericData1(this.genericData1);
        workItem.setGenericData2(this.genericData2);
        workItem.setGenericData3(this.genericData3);
        if (this.startTime != null)         workItem.setStartTime(this.startTime);

        // Cache entries whose model form fails isValid are dropped without notice, so the rebuilt
        // work item can hold fewer entries than this DTO.
        this.workItemCache.forEach(wcDTO -> {
        	if (wcDTO.getWorkItemCache().isValid()) workItem.addWorkItemCache(wcDTO.getWorkItemCache());
        });

        // A missing visit or patient becomes an empty instance. Because of this, the returned work
        // item always has a visit, and that visit is registered with a patient before it is
        // attached.
        Visit workItemVisit = (this.visit == null) ? new Visit() : this.visit.getVisit();
        Patient workItemPatient = (this.patient == null) ? new Patient() : this.patient.getPatient();

        workItemPatient.addVisit(workItemVisit);
        workItem.setVisit(workItemVisit);

        return workItem;
    }

    /**
     * Returns null when no audit message was ever set.
     */
    public AuditMessage getAuditMessage() {
        return (this.auditMessage == null) ? null : this.auditMessage.getAuditMessage();
    }

    /**
     * Passing null leaves any earlier audit message in place instead of clearing it.
     */
    public void setAuditMessage(AuditMessage auditMessage) {
        if (auditMessage != null) {
            this.auditMessage = new AuditMessageDTO(auditMessage);
        }
    }
}
