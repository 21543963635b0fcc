/*
 * Stand-in for dcm4che2's org.dcm4che2.data.Tag (dcm4che2 2.0.x), which no registry here serves.
 */
package org.dcm4che2.data;

/** Tags of the DICOM data dictionary, group and element packed as 0xGGGGEEEE. */
public final class Tag {

    /**
     * Only the tags listed here are defined, whereas dcm4che2's Tag declares a constant for every
     * tag of its data dictionary.
     */
    public static final int AccessionNumber = 0x00080050;
    public static final int AcquisitionContextSequence = 0x00400555;
    public static final int AcquisitionDateTime = 0x0008002A;
    public static final int AdmissionID = 0x00380010;
    public static final int AnnotationGroupNumber = 0x0040A180;
    public static final int BurnedInAnnotation = 0x00280301;
    public static final int CommentsOnThePerformedProcedureStep = 0x00400280;
    public static final int ConceptNameCodeSequence = 0x0040A043;
    public static final int ContentDate = 0x00080023;
    public static final int ContentTime = 0x00080033;
    public static final int ConversionType = 0x00080064;
    public static final int DeviceSerialNumber = 0x00181000;
    public static final int DocumentTitle = 0x00420010;
    public static final int EncapsulatedDocument = 0x00420011;
    public static final int EthnicGroup = 0x00102160;
    public static final int ImplementationClassUID = 0x00020012;
    public static final int ImplementationVersionName = 0x00020013;
    public static final int InstanceCreationDate = 0x00080012;
    public static final int InstanceCreationTime = 0x00080013;
    public static final int InstanceNumber = 0x00200013;
    public static final int InstitutionName = 0x00080080;
    public static final int InstitutionalDepartmentName = 0x00081040;
    public static final int IssuerOfPatientID = 0x00100021;
    public static final int Laterality = 0x00200060;
    public static final int MIMETypeOfEncapsulatedDocument = 0x00420012;
    public static final int Manufacturer = 0x00080070;
    public static final int ManufacturerModelName = 0x00081090;
    public static final int MeasurementUnitsCodeSequence = 0x004008EA;
    public static final int Modality = 0x00080060;
    public static final int NameOfPhysiciansReadingStudy = 0x00081060;
    public static final int NumericValue = 0x0040A30A;
    public static final int OperatorsName = 0x00081070;
    public static final int OtherPatientIDs = 0x00101000;
    public static final int OtherPatientIDsSequence = 0x00101002;
    public static final int PatientAge = 0x00101010;
    public static final int PatientBirthDate = 0x00100030;
    public static final int PatientComments = 0x00104000;
    public static final int PatientID = 0x00100020;
    public static final int PatientName = 0x00100010;
    public static final int PatientSex = 0x00100040;
    public static final int PatientSize = 0x00101020;
    public static final int PatientWeight = 0x00101030;
    public static final int PerformedLocation = 0x00400243;
    public static final int PerformedProcedureStepDescription = 0x00400254;
    public static final int PerformedProcedureStepEndDate = 0x00400250;
    public static final int PerformedProcedureStepEndTime = 0x00400251;
    public static final int PerformedProcedureStepID = 0x00400253;
    public static final int PerformedProcedureStepStartDate = 0x00400244;
    public static final int PerformedProcedureStepStartTime = 0x00400245;
    public static final int PerformedProcedureStepStatus = 0x00400252;
    public static final int PerformedProcedureTypeDescription = 0x00400255;
    public static final int PerformedProtocolCodeSequence = 0x00400260;
    public static final int PerformedSeriesSequence = 0x00400340;
    public static final int PerformedStationAETitle = 0x00400241;
    public static final int PerformedStationName = 0x00400242;
    public static final int PerformingPhysicianName = 0x00081050;
    public static final int PhysiciansOfRecord = 0x00081048;
    public static final int ProcedureCodeSequence = 0x00081032;
    public static final int ProtocolName = 0x00181030;
    public static final int ReferencedImageSequence = 0x00081140;
    public static final int ReferencedPatientSequence = 0x00081120;
    public static final int ReferencedPerformedProcedureStepSequence = 0x00081111;
    public static final int ReferencedSOPClassUID = 0x00081150;
    public static final int ReferencedSOPInstanceUID = 0x00081155;
    public static final int ReferencedSamplePositions = 0x0040A132;
    public static final int ReferencedStudySequence = 0x00081110;
    public static final int ReferencedWaveformChannels = 0x0040A0B0;
    public static final int ReferringPhysicianName = 0x00080090;
    public static final int RequestedProcedureDescription = 0x00321060;
    public static final int RequestedProcedureID = 0x00401001;
    public static final int RetrieveAETitle = 0x00080054;
    public static final int SOPClassUID = 0x00080016;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int ScheduledProcedureStepDescription = 0x00400007;
    public static final int ScheduledProcedureStepID = 0x00400009;
    public static final int ScheduledProtocolCodeSequence = 0x00400008;
    public static final int ScheduledStepAttributesSequence = 0x00400270;
    public static final int SeriesDate = 0x00080021;
    public static final int SeriesDescription = 0x0008103E;
    public static final int SeriesInstanceUID = 0x0020000E;
    public static final int SeriesNumber = 0x00200011;
    public static final int SeriesTime = 0x00080031;
    public static final int SoftwareVersions = 0x00181020;
    public static final int SpecificCharacterSet = 0x00080005;
    public static final int StationName = 0x00081010;
    public static final int StudyDate = 0x00080020;
    public static final int StudyDescription = 0x00081030;
    public static final int StudyID = 0x00200010;
    public static final int StudyInstanceUID = 0x0020000D;
    public static final int StudyTime = 0x00080030;
    public static final int TemporalRangeType = 0x0040A130;
    public static final int TypeOfPatientID = 0x00100022;
    public static final int VerificationFlag = 0x0040A493;
    public static final int WaveformAnnotationSequence = 0x0040B020;
    public static final int WaveformSequence = 0x54000100;

    private Tag() {
    }
}
