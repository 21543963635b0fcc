/*
 * Mirrors a recording as a JAXB-bound XML element named recording and converts it to and from the
 * Recording model. The Recording constructor reads every property through the model's getters. It
 * wraps the three text-block documents in TextBlockDocumentDTO and drops an acquiring technician
 * whose isEmpty() is true. toRecording rebuilds a fresh Recording from the fields. Every enum,
 * person and document field reaches its setter only when non-null. Strings, numbers and the two
 * timestamps are always set, nulls included.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.EPain;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESkin;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access makes JAXB read and write the private fields directly, each as a child element
 * named after the field. Renaming a field therefore changes its XML element, and existing
 * documents would no longer map to it.
 */
@XmlRootElement(name = "recording")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingDTO {
    private String parentId;
    private String applicationId;
    private String externalRecordingId;
    private Long internalRecordingId;
    private Long jobId;
    private String orderId;
    private String studyId;
    private String studyDescription;
    private String deviceId;
    private String deviceSerialNr;
    private String deviceModel;
    private String deviceVersion;
    private String room;
    private ERecordingType recordingType;
    private ERecordingState recordingState;
    private ELeadConfiguration leadConfiguration;
    private EInterpretationCategory category;
    private EInterpretationAlgorithm interpretationAlgorithm;
    /**
     * AdapterDateTime converts the ZonedDateTime to and from its XML text form, because JAXB has
     * no built-in mapping for java.time types.
     */
    @XmlJavaTypeAdapter(AdapterDateTime.class)
    private ZonedDateTime startTime;
    @XmlJavaTypeAdapter(AdapterDateTime.class)
    private ZonedDateTime endTime;
    private String orderingProvider;
    private String orderProtocol;
    /**
     * These primitive byte flags stay 0 when the XML lacks their elements, and toRecording always
     * passes them on. A missing flag therefore reaches the Recording as an explicit 0.
     */
    private byte emergency;
    private byte markAsRead;
    private Integer height;
    private Integer weight;
    private Integer age;
    private EPacemaker pacemaker;
    private ESmokingStatus smokingStatus;
    private ESkin skin;
    private EPain pain;
    private ECardioVascularDisease cardioVascularDisease;
    private EAdditionalDisease additionalDisease1;
    private EAdditionalDisease additionalDisease2;
    private EConsciousness consciousness;
    private ResponsiblePerson acquiringTechnician;
    private String relatedDepartment;
    private String relatedInstitute;
    private String genericData1;
    private String genericData2;
    private String genericData3;
    private String trialId;
    private String trialOID;
    private String visitCode;
    private String studySiteId;
    private String studySiteOID;
    private String randomizationId;
    /**
     * Like the byte flags, this primitive defaults to 0 when absent from the XML and is always
     * copied in both directions.
     */
    private int timeZoneOffset;
    private String comment;
    /**
     * Each document field is null when the recording had no such document. Otherwise it holds the
     * converted DTO, which toRecording turns back into a TextBlockDocument.
     */
    private TextBlockDocumentDTO diagnosisDocument;
    private TextBlockDocumentDTO indicationDocument;
    private TextBlockDocumentDTO riskfactorDocument;

    /**
     * JAXB needs this no-argument constructor to create an instance before filling its fields
     * during unmarshalling. All fields stay null, 0 or an initial value until then.
     */
    public RecordingDTO() {
    }

    /**
     * The recording must be non-null, since the first getter call would otherwise throw
     * NullPointerException. Values are held as the getters return them, so the technician is the
     * same reference the getter returned.
     */
    public RecordingDTO(final Recording recording) {
        super();
        parentId = recording.getParentId();
        applicationId = recording.getApplicationId();
        externalRecordingId = recording.getExternalRecordingId();
        internalRecordingId = recording.getInternalRecordingId();
        jobId = recording.getJobId();
        orderId = recording.getOrderId();
        orderProtocol = recording.getOrderProtocol();
        studyId = recording.getStudyId();
        studyDescription = recording.getStudyDescription();
        deviceId = recording.getDeviceId();
        deviceSerialNr = recording.getDeviceSerialNr();
        deviceModel = recording.getDeviceModel();
        deviceVersion = recording.getDeviceVersion();
        room = recording.getRoom();
        recordingType = recording.getRecordingType();
        leadConfiguration = recording.getLeadConfiguration();
        recordingState = recording.getRecordingState();
        category = recording.getCategory();
        interpretationAlgorithm = recording.getInterpretationAlgorithm();
        startTime = recording.getStartTime();
        endTime = recording.getEndTime();
        orderingProvider = recording.getOrderingProvider();
        emergency = recording.getEmergency();
        markAsRead = recording.getMarkAsRead();
        height = recording.getHeight();
        weight = recording.getWeight();
        age = recording.getAge();
        pacemaker = recording.getPacemaker();
        smokingStatus = recording.getSmokingStatus();
        skin = recording.getSkin();
        pain = recording.getPain();
        cardioVascularDisease = recording.getCardioVascularDisease();
        additionalDisease1 = recording.getAdditionalDisease1();
        additionalDisease2 = recording.getAdditionalDisease2();
        consciousness = recording.getConsciousness();
        // The technician is kept only when present and not empty. A person whose isEmpty() returns
        // true leaves the field null, so no acquiringTechnician element is written and toRecording
        // later skips setAcquiringTechnician.
        if (recording.getAcquiringTechnician() != null && !recording.getAcquiringTechnician().isEmpty()) {
            acquiringTechnician = recording.getAcquiringTechnician();
        }
        relatedDepartment = recording.getRelatedDepartment();
        relatedInstitute = recording.getRelatedInstitute();
        genericData1 = recording.getGenericData1();
        genericData2 = recording.getGenericData2();
        genericData3 = recording.getGenericData3();
        trialId = recording.getTrialId();
        trialOID = recording.getTrialOID();
        visitCode = recording.getVisitCode();
        studySiteId = recording.getStudySiteId();
        studySiteOID = recording.getStudySiteOID();
        randomizationId = recording.getRandomizationId();
        timeZoneOffset = recording.getTimeZoneOffset();
        comment = recording.getComment();
        // A document is wrapped only when present. A null document leaves the field null, and on
        // the way back the matching setter is never called.
        if (recording.getDiagnosisDocument() != null) {
            diagnosisDocument = new TextBlockDocumentDTO(recording.getDiagnosisDocument());
        }
        if (recording.getIndicationDocument() != null) {
            indicationDocument = new TextBlockDocumentDTO(recording.getIndicationDocument());
        }
        if (recording.getRiskfactorDocument() != null) {
            riskfactorDocument = new TextBlockDocumentDTO(recording.getRiskfactorDocument());
        }
    }

    /**
     * Each call returns a separate Recording built from the current field values. Nested documents
     * are rebuilt through toTextBlockDocument, while the technician object is passed on as held.
     */
    public Recording toRecording() {
        final Recording recording = new Recording();
        recording.setParentId(parentId);
        recording.setApplicationId(applicationId);
        recording.setExternalRecordingId(externalRecordingId);
        recording.setInternalRecordingId(internalRecordingId);
        recording.setJobId(jobId);
        recording.setOrderId(orderId);
        recording.setOrderProtocol(orderProtocol);
        recording.setStudyId(studyId);
        recording.setStudyDescription(studyDescription);
        recording.setDeviceId(deviceId);
        recording.setDeviceSerialNr(deviceSerialNr);
        recording.setDeviceModel(deviceModel);
        recording.setDeviceVersion(deviceVersion);
        recording.setRoom(room);
        // Enum setters run only for non-null values. An enum missing from the XML therefore leaves
        // whatever the new Recording already holds instead of overwriting it with null.
        if (recordingType != null) {
            recording.setRecordingType(recordingType);
        }
        if (leadConfiguration != null) {
            recording.setLeadConfiguration(leadConfiguration);
        }
        if (recordingState != null) {
            recording.setRecordingState(recordingState);
        }
        if (category != null) {
            recording.setCategory(category);
        }
        if (interpretationAlgorithm != null) {
            recording.setInterpretationAlgorithm(interpretationAlgorithm);
        }
        // Unlike the enums, the timestamps and the string and boxed number fields are set even
        // when null, so a missing element arrives as null in the Recording.
        recording.setStartTime(startTime);
        recording.setEndTime(endTime);
        recording.setOrderingProvider(orderingProvider);
        recording.setEmergency(emergency);
        recording.setMarkAsRead(markAsRead);
        recording.setHeight(height);
        recording.setWeight(weight);
        recording.setAge(age);
        if (pacemaker != null) {
            recording.setPacemaker(pacemaker);
        }
        if (smokingStatus != null) {
            recording.setSmokingStatus(smokingStatus);
        }
        if (skin != null) {
            recording.setSkin(skin);
        }
        if (pain != null) {
            recording.setPain(pain);
        }
        if (cardioVascularDisease != null) {
            recording.setCardioVascularDisease(cardioVascularDisease);
        }
        if (additionalDisease1 != null) {
            recording.setAdditionalDisease1(additionalDisease1);
        }
        if (additionalDisease2 != null) {
            recording.setAdditionalDisease2(additionalDisease2);
        }
        if (consciousness != null) {
            recording.setConsciousness(consciousness);
        }
        // Null here means either that the source had no technician or that an empty one was
        // filtered out in the constructor. In both cases the setter is skipped.
        if (acquiringTechnician != null) {
            recording.setAcquiringTechnician(acquiringTechnician);
        }
        recording.setRelatedDepartment(relatedDepartment);
        recording.setRelatedInstitute(relatedInstitute);
        recording.setGenericData1(genericData1);
        recording.setGenericData2(genericData2);
        recording.setGenericData3(genericData3);
        recording.setTrialId(trialId);
        recording.setTrialOID(trialOID);
        recording.setVisitCode(visitCode);
        recording.setStudySiteId(studySiteId);
        recording.setStudySiteOID(studySiteOID);
        recording.setRandomizationId(randomizationId);
        recording.setTimeZoneOffset(timeZoneOffset);
        recording.setComment(comment);
        // Each document DTO becomes a new TextBlockDocument whose references are added in the
        // iteration order of the DTO's set.
        if (diagnosisDocument != null) {
            recording.setDiagnosisDocument(diagnosisDocument.toTextBlockDocument());
        }
        if (indicationDocument != null) {
            recording.setIndicationDocument(indicationDocument.toTextBlockDocument());
        }
        if (riskfactorDocument != null) {
            recording.setRiskfactorDocument(riskfactorDocument.toTextBlockDocument());
        }
        return recording;
    }

}
