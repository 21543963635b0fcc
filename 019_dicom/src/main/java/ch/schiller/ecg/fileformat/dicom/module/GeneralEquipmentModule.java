package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import org.dcm4che2.data.Tag;

/**
 * <code>GeneralEquipmentModule</code> implements the DICOM general equipment
 * module.
 *
 */
public class GeneralEquipmentModule implements IModule
{
	public static final String MANUFACTURER_NAME = "SCHILLER";

	/**
	 * Extract all relevant information from <code>recordingData</code> and add
	 * them into <code>dicomObject</code>.
	 *
	 * @param dicomObject   DICOM object which contains all required data
	 * @param recordingData Object which contains all recording specific data
	 * @return {@link DicomData} object which all added dicom relevant information
	 */
	@Override
	public DicomData attachDataToDicomObject(DicomData dicomObject, RecordingData recordingData) throws DicomException
	{
		Recording recording = recordingData.getRecording();

		// (0008,0070)
		dicomObject.getRoot().putString(Tag.Manufacturer, null, MANUFACTURER_NAME);
		// (0008,0080)
		if (recording.getAcquiringTechnician() != null)
			dicomObject.getRoot().putString(Tag.InstitutionName, null, recording.getAcquiringTechnician().getInstitute());
		// (0008,1010)
		if (recording.getDeviceId() != null)
			dicomObject.getRoot().putString(Tag.StationName, null, recording.getDeviceId());
		// (0008,1040)
		if (recording.getAcquiringTechnician() != null)
			dicomObject.getRoot().putString(Tag.InstitutionalDepartmentName, null, recording.getAcquiringTechnician().getDepartment());
		// (0008,1090)
		if (recording.getDeviceModel() != null)
			dicomObject.getRoot().putString(Tag.ManufacturerModelName, null, recording.getDeviceModel());
		// (0018,1000)
		if (recording.getDeviceSerialNr() != null)
			dicomObject.getRoot().putString(Tag.DeviceSerialNumber, null, recording.getDeviceSerialNr());
		// (0018,1020)
		if (recording.getDeviceVersion() != null)
			dicomObject.getRoot().putString(Tag.SoftwareVersions, null, recording.getDeviceVersion());

		return dicomObject;
	}
}
