/*
 * Holds the data of one recording: identifiers, device and order details, study fields, a number
 * of enum-valued patient findings, three text documents, a measurement, and three child
 * collections. Identity rests on the `id` string alone. `equals` and `hashCode` use only that
 * field, while `equalsShallow` compares nearly every scalar and document field on top of it.
 * Setters for the time fields convert values to UTC. The `add` methods for child collections also
 * point the child back at this recording, and `clone` relies on them to build a deep copy whose
 * children refer to the copy.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;

import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Because `equals` and `hashCode` depend only on `id`, calling `setId` while the recording sits in
 * a hash-based set or map leaves it under the old hash, so lookups and removals miss it.
 */
public class Recording implements IUnique, ICloneable<Recording> {

    /**
     * Not copied by `clone`: `super.clone` copies the reference, so a clone shares the same
     * `Visit`. It is also left out of `equalsShallow` and `toString`.
     */
    private Visit visit;

    /**
     * Set to a random UUID string in the constructor, so two freshly built recordings differ
     * unless `setId` is called.
     */
    private String id;
    private String parentId;
    private String applicationId;
    private String externalRecordingId;
    private Long internalRecordingId;
    private Long jobId;
    private String orderId;
    private String orderProtocol;
    private String studyId;
    private String studyDescription;
    private String deviceId;
    private String deviceSerialNr;
    private String deviceModel;
    private String deviceVersion;
    private String room;
    /**
     * Defaults such as `Unknown`, `UNDEFINED` and `Stored` apply until a setter replaces them.
     * These defaults take part in `equalsShallow`, so a recording whose values were never set
     * compares equal only to another recording with the same defaults.
     */
    private ERecordingType recordingType = ERecordingType.Unknown;
    private ELeadConfiguration leadConfiguration = ELeadConfiguration.UNDEFINED;
    private ERecordingState recordingState = ERecordingState.Stored;
    /**
     * Stored in UTC when set through `setStartTime`. A null value means no start time, and the
     * start-time comparator sorts it before any set time.
     */
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private String orderingProvider;
    /**
     * These byte flags are compared by value in `equalsShallow`. No meaning is given to particular
     * values here.
     */
    private byte emergency;
    private byte markAsRead;
    /**
     * All three sets are created empty by the constructor, so the `add` and lookup methods can use
     * them directly. Membership depends on the element types' own `equals` and `hashCode`.
     */
    private Set<Interpretation> interpretations;
    private Set<Medication> medications;
    private Set<RecordingFile> recordingFiles;
    private Integer height;
    private Integer weight;
    /**
     * Counted in months, as `getAgeAsPeriod` and `setAge(Period)` show. For example, 30 is read
     * back as a period of 2 years 6 months.
     */
    private Integer age;
    private EPacemaker pacemaker = EPacemaker.No;

    private ESmokingStatus smokingStatus = ESmokingStatus.Unknown;
    private ESkin skin = ESkin.Undefined;
    private EPain pain = EPain.Undefined;
    private ECardioVascularDisease cardioVascularDisease = ECardioVascularDisease.Undefined;
    private EAdditionalDisease additionalDisease1 = EAdditionalDisease.Undefined;
    private EAdditionalDisease additionalDisease2 = EAdditionalDisease.Undefined;
    private EConsciousness consciousness = EConsciousness.Undefined;

    private TextBlockDocument diagnosisDocument;
    private TextBlockDocument indicationDocument;
    private TextBlockDocument riskfactorDocument;

    private AbstractMeasurement measurement;

    private ResponsiblePerson acquiringTechnician;
    private String relatedDepartment;
    private String relatedInstitute;
    private String genericData1;
    private String genericData2;
    private String genericData3;
    private String comment;
    private RecordingLock lock;
    private ZonedDateTime lastUpdate;
    /**
     * Unlike most enum fields, these two start as null rather than a default constant, so callers
     * must handle null until a state is assigned.
     */
    private ERecordingSyncState synced = null;
    private ERecordingPdfExportState pdfExported = null;
    private EInterpretationCategory category = EInterpretationCategory.Undefined;
    private EInterpretationAlgorithm interpretationAlgorithm = EInterpretationAlgorithm.Normal;
    private String randomizationId;
    private String trialId;
    private String trialOID;
    private String visitCode;
    private String studySiteId;
    private String studySiteOID;
    /**
     * Stored as given. No time value in this class is adjusted by it; it is only compared in
     * `equalsShallow` and printed in `toString`.
     */
    private int timeZoneOffset;

    /**
     * Fills every field that later methods dereference without checks: the id, the technician, the
     * three sets and `lastUpdate`. The other fields stay null or at their declared defaults.
     */
    public Recording() {
        this.id = UUID.randomUUID().toString();
        this.acquiringTechnician = new ResponsiblePerson();
        this.interpretations = new HashSet<>();
        this.medications = new HashSet<>();
        this.recordingFiles = new HashSet<>();
        this.lastUpdate = ZonedDateTime.now(ZoneOffset.UTC);
    }

    /**
     * Orders recordings by start time, with nulls first. Two null start times compare as 0, and a
     * null start time compares as -1 against a set one. Because `setStartTime` stores UTC, set
     * values compare by instant.
     */
    public static Comparator<Recording> createStartTimeComparator() {
        return (final Recording o1, final Recording o2) -> {
            if (o1.getStartTime() == null && o2.getStartTime() == null)
                return 0;
            else if (o1.getStartTime() == null)
                return -1;
            else if (o2.getStartTime() == null)
                return 1;
            else
                return o1.getStartTime().compareTo(o2.getStartTime());
        };
    }

    public Visit getVisit() {
        return this.visit;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EInterpretationCategory getCategory() {
        return this.category;
    }

    public void setCategory(EInterpretationCategory category) {
        this.category = category;
    }

    public EInterpretationAlgorithm getInterpretationAlgorithm() {
        return interpretationAlgorithm;
    }

    public void setInterpretationAlgorithm(EInterpretationAlgorithm interpretationAlgorithm) {
        this.interpretationAlgorithm = interpretationAlgorithm;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getExternalRecordingId() {
        return externalRecordingId;
    }

    public void setExternalRecordingId(String externalRecordingId) {
        this.externalRecordingId = externalRecordingId;
    }

    public Long getInternalRecordingId() {
        return internalRecordingId;
    }

    public void setInternalRecordingId(Long internalRecordingId) {
        this.internalRecordingId = internalRecordingId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderProtocol() {
        return orderProtocol;
    }

    public void setOrderProtocol(String orderProtocol) {
        this.orderProtocol = orderProtocol;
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

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSerialNr() {
        return this.deviceSerialNr;
    }

    public void setDeviceSerialNr(String deviceSerialNr) {
        this.deviceSerialNr = deviceSerialNr;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public ERecordingType getRecordingType() {
        return this.recordingType;
    }

    public void setRecordingType(ERecordingType recordingType) {
        this.recordingType = recordingType;
    }

    public ELeadConfiguration getLeadConfiguration() {
        return this.leadConfiguration;
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
        this.leadConfiguration = leadConfiguration;
    }

    public ERecordingState getRecordingState() {
        return this.recordingState;
    }

    public void setRecordingState(ERecordingState recordingState) {
        this.recordingState = recordingState;
    }

    public ZonedDateTime getStartTime() {
        return this.startTime;
    }

    /**
     * Converts to the same instant in UTC. For example, 10:00 at +02:00 is stored as 08:00Z. This
     * keeps `equalsShallow` and the comparator consistent across input zones.
     */
    public void setStartTime(ZonedDateTime starttime) {
        this.startTime = starttime != null ? starttime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public ZonedDateTime getEndTime() {
        return this.endTime;
    }

    public void setEndTime(ZonedDateTime endtime) {
        this.endTime = endtime != null ? endtime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public String getOrderingProvider() {
        return this.orderingProvider;
    }

    public void setOrderingProvider(String orderingProvider) {
        this.orderingProvider = orderingProvider;
    }

    public byte getEmergency() {
        return this.emergency;
    }

    public void setEmergency(byte emergency) {
        this.emergency = emergency;
    }

    public byte getMarkAsRead() {
        return this.markAsRead;
    }

    public void setMarkAsRead(byte markAsRead) {
        this.markAsRead = markAsRead;
    }

    public Set<Interpretation> getInterpretations() {
        return this.interpretations;
    }

    /**
     * Replaces the set outright. Passing null makes `addInterpretation`, `getLatestInterpretation`
     * and `clone` throw `NullPointerException`. Elements passed here do not get their
     * back-reference set.
     */
    public void setInterpretations(Set<Interpretation> interpretations) {
        this.interpretations = interpretations;
    }

    /**
     * Adds to the set and then points the interpretation back at this recording. `clone` depends
     * on this to rewire copied interpretations to the copy. The category is not updated here; call
     * `updateCategory` afterwards if it should follow.
     */
    public void addInterpretation(Interpretation interpretation) {
        this.interpretations.add(interpretation);
        interpretation.setRecording(this);
    }

    /**
     * Copies the category of the newest interpretation, or falls back to `Undefined` when there
     * are none. It has to be called explicitly after the interpretations change.
     */
    public void updateCategory() {
        final Interpretation interpretation = getLatestInterpretation();
        setCategory(interpretation != null ? interpretation.getCategory() : EInterpretationCategory.Undefined);
    }

    /**
     * Scans the set once and keeps an element only when it is strictly after the current best. On
     * a tie, the element met first in the set's unspecified iteration order wins. With two or more
     * interpretations, each needs a non-null described date-time, otherwise `isAfter` throws.
     */
    public Interpretation getLatestInterpretation() {
        Interpretation interpretation = null;
        for (Interpretation i : this.interpretations) {
            if (interpretation == null || i.getDescribedDateTime().isAfter(interpretation.getDescribedDateTime()))
                interpretation = i;
        }
        return interpretation;
    }

    public Set<Medication> getMedications() {
        return this.medications;
    }

    public void setMedications(Set<Medication> medications) {
        this.medications = medications;
    }

    /**
     * Sets the back-reference before inserting, which is the reverse of the order in the other two
     * `add` methods.
     */
    public void addMedication(Medication medication) {
        medication.setRecording(this);
        this.medications.add(medication);
    }

    /**
     * Removal leaves the medication's reference to this recording as it was. `removeRecordingFile`
     * behaves the same way.
     */
    public void removeMedication(Medication medication) {
        this.medications.remove(medication);
    }

    public Set<RecordingFile> getRecordingFiles() {
        return this.recordingFiles;
    }

    public void addRecordingFile(RecordingFile recordingFile) {
        this.recordingFiles.add(recordingFile);
        recordingFile.setRecording(this);
    }

    public void removeRecordingFile(RecordingFile recordingFile) {
        this.recordingFiles.remove(recordingFile);
    }

    /**
     * @param files the files to set
     */
    public void setRecordingFiles(Set<RecordingFile> files) {
        this.recordingFiles = files;
    }

    /**
     * Linear scan that returns the first file whose id matches, or null if none does. Because
     * `Objects.equals` is used, a null `uuid` matches a file whose id is null.
     */
    @Nullable
    public RecordingFile getRecordingFileByUUID(final String uuid) {
        for (final RecordingFile recordingFile : recordingFiles) {
            if (Objects.equals(recordingFile.getId(), uuid)) {
                return recordingFile;
            }
        }
        return null;
    }

    /**
     * Builds a new list, so changing the returned list does not affect the recording's set.
     * Formats are compared by identity, and a null argument collects files whose filetype is null.
     */
    public List<RecordingFile> getRecordingFilesByFileFormat(EFileFormat fileFormat) {
        List<RecordingFile> recordingFiles = new ArrayList<RecordingFile>();
        for (final RecordingFile recordingFile : this.recordingFiles) {
            if (fileFormat == recordingFile.getFiletype()) {
                recordingFiles.add(recordingFile);
            }
        }
        return recordingFiles;
    }

    /**
     * @throws IllegalStateException if multiple files of the given type exist
     */
    public RecordingFile getSingleRecordingFileByFileFormat(EFileFormat fileFormat) {
        final List<RecordingFile> formatFiles = getRecordingFilesByFileFormat(fileFormat);
        if (formatFiles.size() > 1) {
            throw new IllegalStateException(String.format("Multiple recording files for format %s exist", fileFormat));
        }
        return formatFiles.isEmpty() ? null : formatFiles.get(0);
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Normalizing turns the month count into years and months. For example, 30 becomes P2Y6M and
     * 11 stays P11M.
     */
    public Period getAgeAsPeriod() {
        return age == null ? null : Period.ofMonths(age).normalized();
    }

    /**
     * Passing a bare `null` literal is ambiguous between this overload and `setAge(Period)` and
     * does not compile, so callers must cast null to `Integer` or `Period`.
     */
    public void setAge(@Nullable Integer age) {
        this.age = age;
    }

    /**
     * Keeps only whole months: `toTotalMonths` is years × 12 + months, and days are dropped. For
     * example, P1Y3M10D stores 15. The cast to int truncates totals outside the int range.
     */
    public void setAge(Period age) {
        this.age = age == null ? null : (int) age.toTotalMonths();
    }

    public EPacemaker getPacemaker() {
        return pacemaker;
    }

    public void setPacemaker(EPacemaker pacemaker) {
        this.pacemaker = pacemaker;
    }

    public ESmokingStatus getSmokingStatus() {
        return smokingStatus;
    }

    public void setSmokingStatus(ESmokingStatus smokingStatus) {
        this.smokingStatus = smokingStatus;
    }

    public EPain getPain() {
        return pain;
    }

    public void setPain(EPain pain) {
        this.pain = pain;
    }

    public ESkin getSkin() {
        return this.skin;
    }

    public void setSkin(ESkin skin) {
        this.skin = skin;
    }

    public ECardioVascularDisease getCardioVascularDisease() {
        return cardioVascularDisease;
    }

    public void setCardioVascularDisease(ECardioVascularDisease cardioVascularDisease) {
        this.cardioVascularDisease = cardioVascularDisease;
    }

    public EAdditionalDisease getAdditionalDisease1() {
        return additionalDisease1;
    }

    public void setAdditionalDisease1(EAdditionalDisease additionalDisease) {
        this.additionalDisease1 = additionalDisease;
    }

    public EAdditionalDisease getAdditionalDisease2() {
        return additionalDisease2;
    }

    public void setAdditionalDisease2(EAdditionalDisease additionalDisease) {
        this.additionalDisease2 = additionalDisease;
    }

    public EConsciousness getConsciousness() {
        return consciousness;
    }

    public void setConsciousness(EConsciousness consciousness) {
        this.consciousness = consciousness;
    }

    public TextBlockDocument getDiagnosisDocument() {
        return this.diagnosisDocument;
    }

    public void setDiagnosisDocument(TextBlockDocument diagnosisDocument) {
        this.diagnosisDocument = diagnosisDocument;
    }

    public TextBlockDocument getIndicationDocument() {
        return this.indicationDocument;
    }

    public void setIndicationDocument(TextBlockDocument indicationDocument) {
        this.indicationDocument = indicationDocument;
    }

    public TextBlockDocument getRiskfactorDocument() {
        return this.riskfactorDocument;
    }

    public void setRiskfactorDocument(TextBlockDocument riskfactorDocument) {
        this.riskfactorDocument = riskfactorDocument;
    }

    public AbstractMeasurement getMeasurement() {
        return measurement;
    }

    public void setMeasurement(final AbstractMeasurement measurement) {
        this.measurement = measurement;
    }

    public ResponsiblePerson getAcquiringTechnician() {
        return acquiringTechnician;
    }

    public void setAcquiringTechnician(ResponsiblePerson acquiringTechnician) {
        this.acquiringTechnician = acquiringTechnician;
    }

    public String getRelatedDepartment() {
        return relatedDepartment;
    }

    public void setRelatedDepartment(String relatedDepartment) {
        // Upper-cased with the default locale, so `equalsShallow` and later reads see the
        // upper-case form. `setRelatedInstitute` follows the same rule.
        this.relatedDepartment = relatedDepartment != null ? relatedDepartment.toUpperCase() : null;
    }

    public String getRelatedInstitute() {
        return relatedInstitute;
    }

    public void setRelatedInstitute(String relatedInstitute) {
        this.relatedInstitute = relatedInstitute != null ? relatedInstitute.toUpperCase() : null;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public RecordingLock getLock() {
        return lock;
    }

    public void setLock(RecordingLock lock) {
        this.lock = lock;
    }

    public ZonedDateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(ZonedDateTime lastUpdate) {
        // Converted to UTC like the start and end times. `refreshLastUpdate` sets the current UTC
        // time instead, the same value the constructor assigns.
        this.lastUpdate = lastUpdate != null ? lastUpdate.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public void refreshLastUpdate() {
        this.lastUpdate = ZonedDateTime.now(ZoneOffset.UTC);
    }

    public ERecordingSyncState getSynced() {
        return synced;
    }

    public void setSynced(ERecordingSyncState synced) {
        this.synced = synced;
    }

    public ERecordingPdfExportState getPdfExported() {
        return pdfExported;
    }

    public void setPdfExported(ERecordingPdfExportState pdfExported) {
        this.pdfExported = pdfExported;
    }

    public String getRandomizationId() {
        return this.randomizationId;
    }

    public void setRandomizationId(String randomizationId) {
        this.randomizationId = randomizationId;
    }

    public String getTrialId() {
        return this.trialId;
    }

    public void setTrialId(String trialNr) {
        this.trialId = trialNr;
    }

    public String getTrialOID() {
        return trialOID;
    }

    public void setTrialOID(String trialOID) {
        this.trialOID = trialOID;
    }

    public String getVisitCode() {
        return visitCode;
    }

    public void setVisitCode(final String visitCode) {
        this.visitCode = visitCode;
    }

    public String getStudySiteId() {
        return studySiteId;
    }

    public void setStudySiteId(final String studySiteId) {
        this.studySiteId = studySiteId;
    }

    public String getStudySiteOID() {
        return studySiteOID;
    }

    public void setStudySiteOID(final String studySiteOID) {
        this.studySiteOID = studySiteOID;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(final int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    /**
     * Deep copy with the same id, so the clone is `equals` to the original. `super.clone` first
     * copies every field shallowly; then the documents, technician, measurement and lock are
     * replaced with their own clones when non-null. The checked `CloneNotSupportedException` is
     * rethrown as an unchecked exception.
     */
    @Override
    public Recording clone() {
        Recording result = null;
        try {
            result = (Recording) super.clone();
            result.diagnosisDocument = this.diagnosisDocument != null ? this.diagnosisDocument.clone() : null;
            result.indicationDocument = this.indicationDocument != null ? this.indicationDocument.clone() : null;
            result.riskfactorDocument = this.riskfactorDocument != null ? this.riskfactorDocument.clone() : null;
            result.acquiringTechnician = this.acquiringTechnician != null ? this.acquiringTechnician.clone() : null;
            result.measurement = this.measurement != null ? this.measurement.clone() : null;
            result.lock = this.lock != null ? this.lock.clone() : null;
            // A new set is required before adding, because after `super.clone` the copy still
            // holds the original's set; adding to that would put the copied children into the
            // original. Going through `addInterpretation` points each copied child at the clone.
            result.interpretations = new HashSet<>();
            for (final Interpretation interpretation : this.interpretations) {
                result.addInterpretation(interpretation.clone());
            }
            result.medications = new HashSet<>();
            for (final Medication medication : this.medications) {
                // `addMedication` sets the back-reference, so each copied medication refers to the
                // clone rather than the original.
                result.addMedication(medication.clone());
            }
            result.recordingFiles = new HashSet<>();
            for (final RecordingFile recordingFile : this.recordingFiles) {
                // Same pattern for files: each copied file is added to the new set and linked to
                // the clone.
                result.addRecordingFile(recordingFile.clone());
            }
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
        return result;
    }

    @Override
    public String toString() {
        // Appends fields in a fixed order, including the full child sets through their own
        // `toString`. The visit, measurement, department, institute, last update, sync state and
        // PDF export state are not included.
        StringBuilder sb = new StringBuilder();
        sb.append("Recording{");
        sb.append("acquiringTechnician=").append(acquiringTechnician);
        sb.append(",additionalDisease1=").append(additionalDisease1);
        sb.append(",additionalDisease2=").append(additionalDisease2);
        sb.append(",cardioVascularDisease=").append(cardioVascularDisease);
        sb.append(",comment=").append(comment);
        sb.append(",consciousness=").append(consciousness);
        sb.append(",deviceId=").append(this.deviceId);
        sb.append(",deviceModel=").append(this.deviceModel);
        sb.append(",deviceSerialNr=").append(this.deviceSerialNr);
        sb.append(",deviceVersion=").append(this.deviceVersion);
        sb.append(",room=").append(this.room);
        sb.append(",diagnosisDocument=").append(this.diagnosisDocument);
        sb.append(",endtime=").append(getEndTime());
        sb.append(",emergency=").append(emergency);
        sb.append(",markAsRead=").append(markAsRead);
        sb.append(",height=").append(height);
        sb.append(",age=").append(age);
        sb.append(",id=").append(id);
        sb.append(",indicationDocument=").append(indicationDocument);
        sb.append(",interpretations=").append(interpretations);
        sb.append(",jobId=").append(jobId);
        sb.append(",orderingProvider=").append(orderingProvider);
        sb.append(",lock=").append(lock);
        sb.append(",medications=").append(medications);
        sb.append(",orderId=").append(orderId);
        sb.append(",orderProtocol=").append(orderProtocol);
        sb.append(",studyId=").append(studyId);
        sb.append(",studyDescription=").append(studyDescription);
        sb.append(",pacemaker=").append(pacemaker);
        sb.append(",smokingStatus=").append(smokingStatus);
        sb.append(",pain=").append(pain);
        sb.append(",parentId=").append(parentId);
        sb.append(",recordingFiles=").append(recordingFiles);
        sb.append(",recordingType=").append(recordingType);
        sb.append(",leadConfiguration=").append(leadConfiguration);
        sb.append(",recordingState=").append(recordingState);
        sb.append(",riskfactorDocument=").append(riskfactorDocument);
        sb.append(",skin=").append(skin);
        sb.append(",starttime=").append(getStartTime());
        sb.append(",weight=").append(weight);
        sb.append(",category=").append(category);
        sb.append(",interpretationAlgorithm=").append(interpretationAlgorithm);
        sb.append(",applicationId=").append(applicationId);
        sb.append(",externalRecordingId=").append(externalRecordingId);
        sb.append(",internalRecordingId=").append(internalRecordingId);
        sb.append(",trialId=").append(trialId);
        sb.append(",trialOID=").append(trialOID);
        sb.append(",randomizationId=").append(randomizationId);
        sb.append(",visitCode=").append(visitCode);
        sb.append(",studySiteId=").append(studySiteId);
        sb.append(",studySiteOID=").append(studySiteOID);
        sb.append(",timeZoneOffset=").append(timeZoneOffset);
        sb.append(",genericData1=").append(genericData1);
        sb.append(",genericData2=").append(genericData2);
        sb.append(",genericData3=").append(genericData3);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Equality requires the exact same runtime class and an equal `id`, so a subclass instance is
     * never equal to a plain `Recording`. Two recordings with null ids are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Recording other = (Recording) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Derived from the id alone to match `equals`. A null id hashes to 89 × 5 + 0 = 445.
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * `equals(other)` runs first and returns false for null, so the field accesses below never see
     * a null `other`. The visit, child sets, measurement, last update, sync state and PDF export
     * state are not compared.
     */
    public boolean equalsShallow(final Recording other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.parentId, other.parentId)) {
            return false;
        }
        if (!Objects.equals(this.applicationId, other.applicationId)) {
            return false;
        }
        if (!Objects.equals(this.externalRecordingId, other.externalRecordingId)) {
            return false;
        }
        if (!Objects.equals(this.internalRecordingId, other.internalRecordingId)) {
            return false;
        }
        if (!Objects.equals(this.jobId, other.jobId)) {
            return false;
        }
        if (!Objects.equals(this.orderId, other.orderId)) {
            return false;
        }
        if (!Objects.equals(this.orderProtocol, other.orderProtocol)) {
            return false;
        }
        if (!Objects.equals(this.studyId, other.studyId)) {
            return false;
        }
        if (!Objects.equals(this.studyDescription, other.studyDescription)) {
            return false;
        }
        if (!Objects.equals(this.deviceId, other.deviceId)) {
            return false;
        }
        if (!Objects.equals(this.deviceSerialNr, other.deviceSerialNr)) {
            return false;
        }
        if (!Objects.equals(this.deviceModel, other.deviceModel)) {
            return false;
        }
        if (!Objects.equals(this.deviceVersion, other.deviceVersion)) {
            return false;
        }
        if (!Objects.equals(this.room, other.room)) {
            return false;
        }
        // Enum-typed fields are compared by identity; reference fields further up use
        // `Objects.equals` so that two nulls count as equal.
        if (this.recordingType != other.recordingType) {
            return false;
        }
        if (this.leadConfiguration != other.leadConfiguration) {
            return false;
        }
        if (this.recordingState != other.recordingState) {
            return false;
        }
        // `ZonedDateTime.equals` also compares the zone. Times stored through the setters are all
        // UTC, so equal instants match here.
        if (!Objects.equals(getStartTime(), other.getStartTime())) {
            return false;
        }
        if (!Objects.equals(getEndTime(), other.getEndTime())) {
            return false;
        }
        if (!Objects.equals(this.orderingProvider, other.orderingProvider)) {
            return false;
        }
        if (this.emergency != other.emergency) {
            return false;
        }
        if (this.markAsRead != other.markAsRead) {
            return false;
        }
        if (!Objects.equals(this.height, other.height)) {
            return false;
        }
        if (!Objects.equals(this.weight, other.weight)) {
            return false;
        }
        if (!Objects.equals(this.age, other.age)) {
            return false;
        }
        if (this.pacemaker != other.pacemaker) {
            return false;
        }
        if (this.smokingStatus != other.smokingStatus) {
            return false;
        }
        if (this.skin != other.skin) {
            return false;
        }
        if (this.pain != other.pain) {
            return false;
        }
        if (this.cardioVascularDisease != other.cardioVascularDisease) {
            return false;
        }
        if (this.additionalDisease1 != other.additionalDisease1) {
            return false;
        }
        if (this.additionalDisease2 != other.additionalDisease2) {
            return false;
        }
        if (this.consciousness != other.consciousness) {
            return false;
        }
        // The documents, technician and lock are compared through their own `equals`.
        if (!Objects.equals(this.diagnosisDocument, other.diagnosisDocument)) {
            return false;
        }
        if (!Objects.equals(this.indicationDocument, other.indicationDocument)) {
            return false;
        }
        if (!Objects.equals(this.riskfactorDocument, other.riskfactorDocument)) {
            return false;
        }
        if (!Objects.equals(this.acquiringTechnician, other.acquiringTechnician)) {
            return false;
        }
        if (!Objects.equals(this.relatedDepartment, other.relatedDepartment)) {
            return false;
        }
        if (!Objects.equals(this.relatedInstitute, other.relatedInstitute)) {
            return false;
        }
        if (!Objects.equals(this.genericData1, other.genericData1)) {
            return false;
        }
        if (!Objects.equals(this.genericData2, other.genericData2)) {
            return false;
        }
        if (!Objects.equals(this.genericData3, other.genericData3)) {
            return false;
        }
        if (!Objects.equals(this.comment, other.comment)) {
            return false;
        }
        if (!Objects.equals(this.lock, other.lock)) {
            return false;
        }
        if (!Objects.equals(this.trialId, other.trialId)) {
            return false;
        }
        if (!Objects.equals(this.trialOID, other.trialOID)) {
            return false;
        }
        if (!Objects.equals(this.randomizationId, other.randomizationId)) {
            return false;
        }
        if (!Objects.equals(this.visitCode, other.visitCode)) {
            return false;
        }
        if (!Objects.equals(this.studySiteId, other.studySiteId)) {
            return false;
        }
        if (!Objects.equals(this.studySiteOID, other.studySiteOID)) {
            return false;
        }
        // Compared as a plain int. As with the other primitive fields, a zero value never set and
        // an explicit zero look the same.
        if (timeZoneOffset != other.timeZoneOffset) {
            return false;
        }
        // Category and algorithm are compared last. The category is whatever was last set,
        // directly or through `updateCategory`; it is not recomputed from the interpretations
        // here.
        if (this.category != other.category) {
            return false;
        }
        if (this.interpretationAlgorithm != other.interpretationAlgorithm) {
            return false;
        }
        return true;
    }

}
