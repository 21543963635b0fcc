/*
 * Writes protocol details into the DICOM root object: it derives a procedure type from the
 * recording type and a lead system from the lead configuration, then passes both to
 * DicomHelper.createProtocolInfo.
 */
package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

/**
 * writes standard protocol info defined in IHE EP
 *
 */
public final class DefaultProtocolInfo implements IProtocolInfo {

  @Override
  public void attachProtocolInfo(DicomData dicomData, RecordingData recordingData) {
    EDicomProcedureType dicomProcedureType = EDicomProcedureType.fromRecordingType(recordingData.getRecordingType());
    ELeadSystem leadSystem = ELeadSystem.fromLeadConfiguration(recordingData.getLeadConfig());
    // The protocol name joins the procedure code meaning and the lead configuration's constant
    // name with " - ", and the series description is the procedure type's constant name.
    DicomHelper.createProtocolInfo(
        dicomData.getRoot(),
        dicomProcedureType.getCodeMeaning() + " - " + recordingData.getLeadConfig().name(),
        dicomProcedureType.name(),
        dicomProcedureType,
        leadSystem);
  }
}
