/*
 * Writes the waveform sequence for a resting ECG. It first checks that a lead configuration and
 * both the rhythm and median sample lists exist, and throws DicomException otherwise. It then adds
 * two waveform groups through the base-class createWaveformData: the rhythm as original data and
 * the median beat as derived data.
 */
package ch.schiller.ecg.fileformat.dicom.module.recg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.AbstractWaveformModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class WaveformModule_RECG extends AbstractWaveformModule {
	public static final String WAVEFORM_CHANNELS = "WAVEFORM CHANNELS";
	public static final String WAVEFORM_RHYTHM = "RHYTHM";
	public static final String WAVEFORM_MEDIAN = "MEDIAN_BEAT";
	public static final String WAVEFORM_ORIGINALITY_ORIGINAL = "ORIGINAL";
	public static final String WAVEFORM_ORIGINALITY_DERIVED = "DERIVED";
	public static final String WAVEFORM_SAMPLE_INTERPRETATION = "SS";
	public static final int WAVEFORM_BITS_ALLOCATED = 16;

	@Override
	public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
		// Only RestingEcgData is accepted; other RecordingData types fail this cast.
		RestingEcgData restingEcgData = (RestingEcgData)recordingData;
		// checking
		if (restingEcgData.getLeadConfig() == ELeadConfiguration.UNDEFINED)
			throw new DicomException("Leadconfiguration not defined.");
		if (restingEcgData.getRhythmSampleList() == null)
			throw new DicomException("ISampleList2D->Rhythm not defined.");
		if (restingEcgData.getLatestAverageSampleList() == null)
			throw new DicomException("ISampleList2D->Median not defined.");

		// All checks run before this line, so a rejected recording leaves the root without a
		// waveform sequence.
		DicomElement waveformSequence = dicomData.getRoot().putSequence(Tag.WaveformSequence);
		// Rhythm is added before median. The annotation module uses 1 for rhythm references and 2
		// for median references, so it relies on rhythm staying first.
		createWaveformData(recordingData, restingEcgData.getRhythmSampleList(), waveformSequence, WAVEFORM_RHYTHM, WAVEFORM_ORIGINALITY_ORIGINAL);
		createWaveformData(recordingData, restingEcgData.getLatestAverageSampleList(), waveformSequence, WAVEFORM_MEDIAN, WAVEFORM_ORIGINALITY_DERIVED);

		return dicomData;
	}
}
