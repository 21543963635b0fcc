package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import org.dcm4che2.data.Tag;

/**
 * <code>SCEquipmentModule</code> implements the DICOM SC equipment module.
 *
 */
public class SCEquipmentModule implements IModule
{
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
		// (0008,0064)
		dicomObject.getRoot().putString(Tag.ConversionType, null, "WSD");

		// Only the conversion type is set; recordingData is not read.
		return dicomObject;
	}

}
