/*
 * Converts a Recording entity to a form JAXB can bind through its fields, and back again. The
 * entity constructor copies the scalar and enum values. It wraps the text block documents, the
 * lock and the measurement in their own DTOs, and reduces interpretations, medications and
 * recording files to sets of their ids. When asked, it also wraps the parent visit. getRecording
 * builds a new Recording from these fields and, if a visit DTO is present, registers the recording
 * with a Visit rebuilt from it. Child entities themselves are not rebuilt here, since only their
 * ids are carried.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.measurement.dto.v1.AbstractMeasurementDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementGenericDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementRescueDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementRestingECGDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.EPain;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESkin;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.measurement.MeasurementGeneric;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;


/**
 * Recording entity
 */
@XmlRootElement(name = "recording")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;
	
	// uuid of the recording and the parent visit
	private String uid;
	/**
	 * Holds the visit id and is set only when the entity has a visit. getRecording never reads it,
	 * so it reaches callers only through getParentUid.
	 */
	private String parentUid;
	/**
	 * Copied from the entity's own getParentId. Unlike parentUid, it is written back in
	 * getRecording.
	 */
	private String parentId;

	// additional ids
	private String applicationId;
	private String externalRecordingId;
	private Long internalRecordingId;
	private Long jobId;
	private String orderId;
	private String studyId;
	private String studyDescription;
	
	// device information
	private String deviceId;
	private String deviceSerialNr;
	private String deviceModel;
	private String deviceVersion;
	private String room;
	
	// additional record information
	private ERecordingType recordingType;
	private ELeadConfiguration leadConfiguration;
	private ERecordingState recordingState;
	private EInterpretationCategory category;
	private EInterpretationAlgorithm interpretationAlgorithm;
	/**
	 * JAXB has no built-in binding for ZonedDateTime, so both timestamps pass through
	 * AdapterDateTime when marshalled and unmarshalled.
	 */
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime startTime;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime endTime;
	private String orderingProvider;
	private String orderProtocol;
	/**
	 * Both are copied as raw bytes in each direction with no conversion, unlike the lock's valid
	 * flag.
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
	/**
	 * Left null when the entity's technician is null or reports isEmpty, so an empty technician is
	 * never serialized.
	 */
	private ResponsiblePerson acquiringTechnician;
	
	private String relatedDepartment;
	private String relatedInstitute;
	private String genericData1;
	private String genericData2;
	private String genericData3;
	
	// information relating to a clinical trial this recording is a part of
	private String trialId;
	private String trialOID;
	private String visitCode;
	private String studySiteId;
	private String studySiteOID;
	private String randomizationId;
	
	/**
	 * A primitive, so it reads as 0 when the element is absent from the XML.
	 */
	private int timeZoneOffset;
	
	private String comment;
	
	// text block documents attached to this recording
	private TextBlockDocumentDTO diagnosisDocument;
	private TextBlockDocumentDTO indicationDocument;
	private TextBlockDocumentDTO riskfactorDocument;
	
	// measurement of this recording, serialized as its concrete type
	@XmlElementRefs({
		// Unmarshalling uses the element name to choose the concrete DTO class. A new measurement
		// subclass needs an entry here and a matching instanceof branch in both the constructor
		// and getRecording, or it is dropped.
		@XmlElementRef(type=MeasurementGenericDTO.class),
		@XmlElementRef(type=MeasurementRestingECGDTO.class),
		@XmlElementRef(type=MeasurementRescueDTO.class)})
	private AbstractMeasurementDTO measurement;
	
	/**
	 * These sets stay null when the entity has no child with a non-null id, so the element is left
	 * out of the XML. The getters below turn null into an empty set.
	 */
	private Set<String> interpretationUid;
	private Set<String> medicationUid;
	private Set<String> recordingFileUid;
	
	private RecordingLockDTO lock;
	/**
	 * Filled only through setAuditMessage. The constructor never sets it, and getRecording does
	 * not copy it into the entity.
	 */
	private AuditMessageDTO auditMessage;
	/**
	 * Set only when the constructor is given storeParents = true, or through setVisit.
	 */
	private VisitDTO visit;
	/**
	 * Read from the entity's getSynced and written back with setSynced.
	 */
	private ERecordingSyncState syncState;
	
	
	/**
	 * default constructor
	 */
	public RecordingDTO(){
	}
	
	
	/**
	 * constructor
	 * 
	 * @param recording entity
	 */
	public RecordingDTO(Recording recording){
		// Passes false, so the parent visit is not wrapped and visit stays null.
		this(recording, false);
	}

	
	/**
	 * constructor
	 * 
	 * @param recording entity
	 * @param storeParents true if the parent entities (visit, patient) has to be stored
	 */
	public RecordingDTO(Recording recording, boolean storeParents){
		// The entity must not be null, since every copy below dereferences it.
		this.uid = recording.getId();
		if(recording.getVisit() != null){
			this.parentUid = recording.getVisit().getId();
		}
		this.parentId = recording.getParentId();
		
		// copy different ids
		this.applicationId = recording.getApplicationId();
		this.externalRecordingId = recording.getExternalRecordingId();
		this.internalRecordingId = recording.getInternalRecordingId();
		this.jobId = recording.getJobId();
		this.orderId = recording.getOrderId();
		this.orderProtocol = recording.getOrderProtocol();
		this.studyId = recording.getStudyId();
		this.studyDescription = recording.getStudyDescription();
		
		// copy device information
		this.deviceId = recording.getDeviceId();
		this.deviceSerialNr = recording.getDeviceSerialNr();
		this.deviceModel = recording.getDeviceModel();
		this.deviceVersion = recording.getDeviceVersion();
		this.room = recording.getRoom();
		
		// copy clinical information
		this.recordingType = recording.getRecordingType();
		this.leadConfiguration = recording.getLeadConfiguration();
		this.recordingState = recording.getRecordingState();
		this.category = recording.getCategory();
		this.interpretationAlgorithm = recording.getInterpretationAlgorithm();
		this.startTime = recording.getStartTime();
		this.endTime = recording.getEndTime();
		this.orderingProvider = recording.getOrderingProvider();
		this.emergency = recording.getEmergency();
		this.markAsRead = recording.getMarkAsRead();
		this.height = recording.getHeight();
		this.weight = recording.getWeight();
		this.age = recording.getAge();

		this.pacemaker = recording.getPacemaker();
		this.smokingStatus = recording.getSmokingStatus();
		this.skin = recording.getSkin();
		this.pain = recording.getPain();
		this.cardioVascularDisease = recording.getCardioVascularDisease();
		this.additionalDisease1 = recording.getAdditionalDisease1();
		this.additionalDisease2 = recording.getAdditionalDisease2();
		this.consciousness = recording.getConsciousness();

		this.syncState = recording.getSynced();

		// The technician is kept only if it is present and not empty. Otherwise the field stays
		// null, and getRecording leaves the new entity's own default in place.
		if(recording.getAcquiringTechnician() != null && !recording.getAcquiringTechnician().isEmpty()){
			this.acquiringTechnician = recording.getAcquiringTechnician();
		}
		
		this.relatedDepartment = recording.getRelatedDepartment();
		this.relatedInstitute = recording.getRelatedInstitute();
		this.genericData1 = recording.getGenericData1();
		this.genericData2 = recording.getGenericData2();
		this.genericData3 = recording.getGenericData3();

		this.trialId = recording.getTrialId();
		this.trialOID = recording.getTrialOID();
		this.visitCode = recording.getVisitCode();
		this.studySiteId = recording.getStudySiteId();
		this.studySiteOID = recording.getStudySiteOID();
		this.randomizationId = recording.getRandomizationId();
		
		this.timeZoneOffset = recording.getTimeZoneOffset();
		
		this.comment = recording.getComment();

		// copy textblocks
		if(recording.getDiagnosisDocument() != null){
			// Each document is wrapped only when present, so a missing one stays null and is
			// skipped again in getRecording.
			this.diagnosisDocument = new TextBlockDocumentDTO(recording.getDiagnosisDocument());
		}
		if(recording.getIndicationDocument() != null){
			this.indicationDocument = new TextBlockDocumentDTO(recording.getIndicationDocument());
		}
		if(recording.getRiskfactorDocument() != null){
			this.riskfactorDocument = new TextBlockDocumentDTO(recording.getRiskfactorDocument());
		}

		// copy measurement
		if(recording.getMeasurement() instanceof MeasurementGeneric){
			// The branches test the concrete entity type. A null measurement, or a subtype not
			// listed here, leaves the measurement field null.
			this.measurement = new MeasurementGenericDTO((MeasurementGeneric) recording.getMeasurement());
		} else if(recording.getMeasurement() instanceof MeasurementRestingECG){
			this.measurement = new MeasurementRestingECGDTO((MeasurementRestingECG) recording.getMeasurement());
		} else if(recording.getMeasurement() instanceof MeasurementRescue){
			this.measurement = new MeasurementRescueDTO((MeasurementRescue) recording.getMeasurement());
		}
		
		// copy lock
		if(recording.getLock() != null){
			// The lock is converted to RecordingLockDTO, which stores its valid flag as a byte.
			this.lock = new RecordingLockDTO(recording.getLock());
		}

		//fill uuid lists
		extractInterpretationUuids(recording);
		extractMedicationUuids(recording);
		extractRecordingFileUuids(recording);
		
		if(storeParents){
			// Passes the flag on to VisitDTO together with null as its second argument. Unlike
			// parentUid above, this call does not check getVisit for null first.
			this.visit = new VisitDTO(recording.getVisit(), null, storeParents);
		}
	}

	
	/**
	 * getter visit
	 * @return visit
	 */
	public VisitDTO getVisit() {
		return visit;
	}

	
	/**
	 * setter visit
	 * @param visit
	 */
	public void setVisit(VisitDTO visit) {
		this.visit = visit;
	}

	
	/**
	 * extract interpretation uids
	 */
	private void extractInterpretationUuids(Recording recording){
		// The HashSet merges duplicate ids and null ids are skipped. For example, two
		// interpretations with id "a" and one with a null id give the set {"a"}.
		Set<String> intuid = new HashSet<>();
		for(Interpretation interpretation : recording.getInterpretations()){
			if(interpretation.getId() != null){
				intuid.add(interpretation.getId());
			}
		}
		
		// An empty result is not stored, so the field keeps its previous value, which is null for
		// a newly constructed DTO.
		if(!intuid.isEmpty()){
			this.interpretationUid = intuid;
		}
	}

	
	/**
	 * extract medication uids
	 */
	private void extractMedicationUuids(Recording recording){
		Set<String> meduid = new HashSet<>();
		for(Medication medication : recording.getMedications()){
			if(medication.getId() != null){
				meduid.add(medication.getId());
			}
		}
		
		if(!meduid.isEmpty()){
			this.medicationUid = meduid;
		}
	}

	
	/**
	 * extract recording file uids
	 */
	private void extractRecordingFileUuids(Recording recording){
		Set<String> recfileuid = new HashSet<>();
		for(RecordingFile recordingFile : recording.getRecordingFiles()){
			if(recordingFile.getId() != null){
				recfileuid.add(recordingFile.getId());
			}
		}
		
		if(!recfileuid.isEmpty()){
			this.recordingFileUid = recfileuid;
		}
	}

	
	/**
	 * getter uuid
	 * 
	 * @return uid
	 */
	public String getId(){
		return this.uid;
	}
	
	
	/**
	 * getter
	 * 
	 * @return recording entity
	 */
	public Recording getRecording(){
		// Builds a new entity on every call. Two calls give two distinct Recording objects and,
		// when visit is set, two distinct parent Visit objects.
		Recording recording = new Recording();
		
		// The id is applied only when present, so a DTO without uid leaves whatever id the
		// no-argument Recording constructor gives.
		if(uid != null){
			recording.setId(uid);
		}
		recording.setParentId(this.parentId);
		
		recording.setApplicationId(this.applicationId);
		recording.setExternalRecordingId(this.externalRecordingId);
		recording.setInternalRecordingId(this.internalRecordingId);
		recording.setJobId(this.jobId);
		recording.setOrderId(this.orderId);
		recording.setOrderProtocol(this.orderProtocol);
		recording.setStudyId(this.studyId);
		recording.setStudyDescription(this.studyDescription);
		
		recording.setDeviceId(this.deviceId);
		recording.setDeviceSerialNr(this.deviceSerialNr);
		recording.setDeviceModel(this.deviceModel);
		recording.setDeviceVersion(this.deviceVersion);
		recording.setRoom(this.room);
		
		// Enum values are applied only when non-null, so a null keeps the entity's default. Plain
		// values such as times, height or ids are set even when null.
		if(this.recordingType != null){
			recording.setRecordingType(this.recordingType);
		}
		
		if(this.leadConfiguration != null){
			recording.setLeadConfiguration(this.leadConfiguration);
		}
		
		if(this.recordingState != null){
			recording.setRecordingState(this.recordingState);
		}
		if(this.category != null){
			recording.setCategory(this.category);
		}
		
		if(this.syncState != null){
			recording.setSynced(this.syncState);
		}
		if(this.interpretationAlgorithm != null){
			recording.setInterpretationAlgorithm(this.interpretationAlgorithm);
		}
		
		// A null time from the XML overwrites the entity's value with null here.
		recording.setStartTime(this.startTime);
		recording.setEndTime(this.endTime);
		recording.setOrderingProvider(this.orderingProvider);
		recording.setEmergency(this.emergency);
		recording.setMarkAsRead(this.markAsRead);
		recording.setHeight(this.height);
		recording.setWeight(this.weight);
		recording.setAge(this.age);
		
		if(this.pacemaker != null){
			recording.setPacemaker(this.pacemaker);
		}		
		if(this.smokingStatus != null){
			recording.setSmokingStatus(this.smokingStatus);
		}		
		if(this.skin != null){
			recording.setSkin(this.skin);
		}		
		if(this.pain != null){
			recording.setPain(this.pain);
		}		
		if(this.cardioVascularDisease != null){
			recording.setCardioVascularDisease(this.cardioVascularDisease);
		}		
		if(this.additionalDisease1 != null){
			recording.setAdditionalDisease1(this.additionalDisease1);
		}		
		if(this.additionalDisease2 != null){
			recording.setAdditionalDisease2(this.additionalDisease2);
		}		
		if(this.consciousness != null){
			recording.setConsciousness(this.consciousness);
		}
		
		// A null technician, which includes one that was empty when the DTO was built, leaves the
		// entity's default unchanged.
		if(this.acquiringTechnician != null){
			recording.setAcquiringTechnician(this.acquiringTechnician);
		}
		
		recording.setRelatedDepartment(this.relatedDepartment);
		recording.setRelatedInstitute(this.relatedInstitute);
		recording.setGenericData1(this.genericData1);
		recording.setGenericData2(this.genericData2);
		recording.setGenericData3(this.genericData3);
		
		recording.setTrialId(this.trialId);
		recording.setTrialOID(this.trialOID);
		recording.setVisitCode(this.visitCode);
		recording.setStudySiteId(this.studySiteId);
		recording.setStudySiteOID(this.studySiteOID);
		recording.setRandomizationId(this.randomizationId);
		
		recording.setTimeZoneOffset(this.timeZoneOffset);
		
		recording.setComment(this.comment);
		
		// Each document DTO is converted back through getTextBlockDocument and only set when
		// present.
		if(this.diagnosisDocument != null){
			recording.setDiagnosisDocument(this.diagnosisDocument.getTextBlockDocument());
		}
		
		if(this.indicationDocument != null){
			recording.setIndicationDocument(this.indicationDocument.getTextBlockDocument());
		}
		
		if(this.riskfactorDocument != null){
			recording.setRiskfactorDocument(this.riskfactorDocument.getTextBlockDocument());
		}

		//set abstract measurement
		if(this.measurement instanceof MeasurementGenericDTO){
			// The measurement entity is rebuilt by the getter of the matching DTO subclass. A null
			// or unknown DTO type leaves the entity's measurement unset.
			recording.setMeasurement(((MeasurementGenericDTO) this.measurement).getMeasurementGeneric());
		} else if(this.measurement instanceof MeasurementRestingECGDTO){
			recording.setMeasurement(((MeasurementRestingECGDTO) this.measurement).getMeasurementRestingECG());
		} else if(this.measurement instanceof MeasurementRescueDTO){
			recording.setMeasurement(((MeasurementRescueDTO) this.measurement).getMeasurementRescue());
		}

		// add lock
		if(lock != null){
			// The lock is rebuilt through RecordingLockDTO.getRecordingLock.
			recording.setLock(this.lock.getRecordingLock());
		}
		
		if(visit != null){
			// The parent Visit is rebuilt from the visit DTO and the new recording is added to it
			// through addRecording. parentUid plays no part in this link.
			Visit parentVisit = this.getVisit().getVisit();
			parentVisit.addRecording(recording);
		}
		
		return recording;
	}

	
	/**
	 * getter visit uuid
	 *
	 * @return uid
	 */
	public String getParentUid(){
		return this.parentUid;
	}

	
	/**
	 * getter interpretation uids
	 * 
	 * @return uid list
	 */
	public Set<String> getInterpretationUids() {
		// When present, the stored set itself is returned, so changes to it alter this DTO.
		// Otherwise a new empty set is returned that is not kept, so adding to it has no effect on
		// the DTO.
		return (interpretationUid != null ? interpretationUid : new HashSet<String>());
	}

	
	/**
	 * getter medication uids
	 * 
	 * @return uid list
	 */
	public Set<String> getMedicationUids() {
		return (medicationUid != null ? medicationUid : new HashSet<String>());
	}

	
	/**
	 * getter recordingfile uids
	 * 
	 * @return uid list
	 */
	public Set<String> getRecordingFileUids() {
		return (recordingFileUid != null ? recordingFileUid : new HashSet<String>());
	}


	/**
	 * getter audit message
	 * @return audit message
	 */
	public AuditMessage getAuditMessage() {
		// Returns null when no audit message was set, and otherwise converts the stored DTO back
		// to an entity.
		return auditMessage == null ? null : auditMessage.getAuditMessage();
	}


	/**
	 * setter audit-message
	 * @param auditMessage arg
	 */
	public void setAuditMessage(AuditMessage auditMessage) {
		// A null argument is ignored, so an earlier audit message is kept rather than cleared.
		if(auditMessage != null) {
			this.auditMessage = new AuditMessageDTO(auditMessage);
		}
	}
}
