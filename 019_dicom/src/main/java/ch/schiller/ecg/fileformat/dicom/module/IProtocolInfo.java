package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

/**
 * Extract all relevant information from <code>recordingData</code> and add
 * them into <code>dicomObject</code>.
 *
 */
@FunctionalInterface
public interface IProtocolInfo
{

	/**
	 * Extract all relevant information from <code>recordingData</code> and add
	 * them into <code>dicomObject</code>.
	 *
	 * @param data          DicomData object which contains all required data
	 * @param recordingData Object which contains all recording relevant data
	 */
	void attachProtocolInfo(DicomData data, RecordingData recordingData);

}
