package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

/**
 * Extract all relevant information from <code>recordingData</code> and add
 * them into <code>dicomObject</code>.
 *
 */
@FunctionalInterface
public interface IModule
{
	/**
	 * Extract all relevant information from <code>recordingData</code> and add
	 * them into <code>dicomObject</code>.
	 *
	 * @param dicomObject   DicomData object which contains all required data
	 * @param recordingData Object which contains recording specific data
	 * @return {@link DicomData} object which all added dicom relevant information
	 */
	DicomData attachDataToDicomObject(DicomData dicomObject, RecordingData recordingData) throws DicomException;
}
