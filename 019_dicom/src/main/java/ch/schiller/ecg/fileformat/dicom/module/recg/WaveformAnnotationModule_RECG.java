/*
 * Builds the Waveform Annotation Sequence for a resting ECG from the recording's latest
 * interpretation, latest measurement set, median beat and rhythm samples. Items are appended in a
 * fixed order: optional interpretation text, at most one item per global measurement type, one
 * POINT item per median marker, one MULTIPOINT item for all pacemaker spikes, and one item per
 * mappable lead measurement. Each item carries an annotation group number from the GROUP_ID
 * constants and a pair of multiplex group and channel numbers, using 1 for rhythm references and 2
 * for median references. Sample positions are written one-based.
 */
package ch.schiller.ecg.fileformat.dicom.module.recg;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomGlobalMeasurement;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomLeadMeasurement;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomMarker;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.utils.IntegerList;

import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class WaveformAnnotationModule_RECG implements IModule {
	// group id must start with 0 and cannot have holes
	public static final int GROUP_ID_INTERPRETATION = 0;
	public static final int GROUP_ID_GLOBAL_MEASUREMENT = 1;
	public static final int GROUP_ID_MEDIAN_MARKER = 2;
	public static final int GROUP_ID_RHYTHM_MARKER = 3;
	public static final int GROUP_ID_LEAD_MEASUREMENT = 4;

	/**
	 * Set once by the constructor; when true, the interpretation text block is left out entirely.
	 */
	private final boolean interpretationHidden;

	public WaveformAnnotationModule_RECG(boolean interpretationHidden) {
		this.interpretationHidden = interpretationHidden;
	}

	@Override
	public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
		RestingEcgData restingEcgData = (RestingEcgData)recordingData;

		// The median list may be null; then median markers and lead measurements are skipped,
		// while global measurements are still written.
		final IImmutableSampleList2D medianSampleList2D = restingEcgData.getLatestAverageSampleList();
		final IImmutableMeasurementSet measurementSet = restingEcgData.getLatestMeasurementSet();

		DicomElement waveAnnSequence = dicomData.getRoot().putSequence(Tag.WaveformAnnotationSequence);

		// interpretation
		if (!interpretationHidden)
		{
			Interpretation latestInterpretation = recordingData.getRecording().getLatestInterpretation();
			if (latestInterpretation != null && !latestInterpretation.isInterpretationTextEmpty())
				DicomHelper.createTextblock(waveAnnSequence, GROUP_ID_INTERPRETATION, latestInterpretation.getDocument().getText());
		}

		// global wave measurements
		for (EDicomGlobalMeasurement globalMeasurement : EDicomGlobalMeasurement.values())
		{
			// Candidate signals are tried in the order getSignals returns them; the first one with
			// a measurement is written and the break stops the rest, so each global measurement
			// type yields at most one item.
			for (ISignal leadMeasurement: globalMeasurement.getSignals())
			{
				final Measurement measurement = measurementSet.get(leadMeasurement);
				if (measurement != null)
				{
					createGlobalMeasurement(waveAnnSequence, globalMeasurement, measurement);
					break;
				}
			}
		}

		// median markers
		if (medianSampleList2D != null)
		{
			// ISampleList2D marker
			for (int sampleIndex = 0; sampleIndex < medianSampleList2D.getSampleCount(); sampleIndex++)
			{
				// Each set marker produces its own single-point item. A median with P onset at
				// index 40 and QRS onset at index 90 yields two items with positions 41 and 91,
				// because +1 turns the zero-based index into a one-based position.
				if (medianSampleList2D.isMarkerSet(sampleIndex, EMarker.P_ONSET))
					createMedianMarkers(waveAnnSequence, EDicomMarker.P_ONSET, new int[] { sampleIndex + 1 });
				if (medianSampleList2D.isMarkerSet(sampleIndex, EMarker.P_OFFSET))
					createMedianMarkers(waveAnnSequence, EDicomMarker.P_OFFSET, new int[] { sampleIndex + 1 });

				if (medianSampleList2D.isMarkerSet(sampleIndex, EMarker.QRS_ONSET))
					createMedianMarkers(waveAnnSequence, EDicomMarker.QRS_ONSET, new int[] { sampleIndex + 1 });
				if (medianSampleList2D.isMarkerSet(sampleIndex, EMarker.QRS_OFFSET))
					createMedianMarkers(waveAnnSequence, EDicomMarker.QRS_OFFSET, new int[] { sampleIndex + 1 });

				if (medianSampleList2D.isMarkerSet(sampleIndex, EMarker.T_OFFSET))
					createMedianMarkers(waveAnnSequence, EDicomMarker.T_OFFSET, new int[] { sampleIndex + 1 });
			}
		}

		// paced trigger
		if (restingEcgData.getRhythmSampleList() != null)
		{
			// Unlike median markers, all pacemaker trigger positions are gathered into one list
			// and written as a single MULTIPOINT item. With triggers at indexes 0 and 500 the
			// positions are 1 and 501; if none is set, no item is written.
			final IntegerList integerList = new IntegerList();
			for (int index = 0; index < restingEcgData.getRhythmSampleList().getSampleCount(); index++)
			{
				if (restingEcgData.getRhythmSampleList().isMarkerSet(index, EMarker.PM_TRIGGER))
					integerList.add(index + 1);
			}

			if (integerList.size() > 0)
				createRhythmMarkers(waveAnnSequence, EDicomMarker.PACEMAKER_SPIKE, integerList.toArray());
		}

		// lead measurement
		if (medianSampleList2D != null)
		{
			// getLeadIndex searches this list, so the channel number written for a lead
			// measurement is the lead's one-based position here.
			List<ISignal> channelOrder = DicomHelper.getStandardChannels(medianSampleList2D, recordingData.getLeadConfig());
			for (Measurement measurement : measurementSet)
			{
				// measurements without a signal group are global ones
				if (measurement.getSignalGroup() == null)
					continue;

				// A lead measurement is written only when its signal maps to a DICOM lead code and
				// its signal group is found in channelOrder; a leadIndex of 0 means the group was
				// not found.
				ELeadMeasurement leadMeasurement = ELeadMeasurement.getLeadMeasurement(measurement.getSignal());
				EDicomLeadMeasurement dicomLeadMeasurement = EDicomLeadMeasurement.fromLeadMeasurement(leadMeasurement);
				int leadIndex = getLeadIndex(channelOrder, measurement.getSignalGroup());

				if (dicomLeadMeasurement != null && leadIndex > 0)
					createLeadMeasurement(waveAnnSequence, dicomLeadMeasurement, new int[] { GROUP_ID_MEDIAN_MARKER, leadIndex } , measurement.getValue());
			}
		}

		return dicomData;
	}

	/**
	 * Refers to the median group with channel 0 rather than a lead position, and tags the item
	 * with the global measurement group.
	 */
	private void createGlobalMeasurement(DicomElement root, EDicomGlobalMeasurement measurementType, Measurement measurement)
	{
		DicomObject item = DicomHelper.createItem(root);

		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), measurementType);
		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.MeasurementUnitsCodeSequence), measurementType.getGlobalMeasurementUnit());
		final EResolution resolutionInFile = measurementType.getGlobalMeasurementUnit().getFactor();
		// The stored value is converted from the measurement's own resolution to the resolution of
		// the unit written to the file, then written as a decimal string.
		final int convertedValue = measurement.getFactor().convertToResolution(resolutionInFile, measurement.getValue());
		item.putString(Tag.NumericValue, null, String.valueOf(convertedValue));
		item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { GROUP_ID_MEDIAN_MARKER, 0 }); // group/channel - requires that sequence starts with 0 and don't has gaps
		item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_GLOBAL_MEASUREMENT);
	}

	/**
	 * A null value returns early, so a measurement without a value adds no empty item;
	 * channelAndGroupNumber is written as given, which the caller fills as the median group
	 * followed by the lead position.
	 */
	private void createLeadMeasurement(DicomElement root, EDicomLeadMeasurement leadMeasurement, int[] channelAndGroupNumber, Integer value)
	{
		if (value == null) // no value to write
			return;

		DicomObject item = DicomHelper.createItem(root);

		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), leadMeasurement);
		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.MeasurementUnitsCodeSequence), leadMeasurement.getLeadMeasurementUnit());
		item.putString(Tag.NumericValue, null, String.valueOf(value));
		// group/channel - requires that sequence starts with 0 and don't has gaps
		item.putInts(Tag.ReferencedWaveformChannels, null, channelAndGroupNumber);
		item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_LEAD_MEASUREMENT);
	}

	/**
	 * Writes one POINT annotation tied to the median group; null or empty samples add nothing.
	 */
	private static void createMedianMarkers(DicomElement root, EDicomMarker marker, int[] samples)
	{
		if (samples == null || samples.length == 0)
			return;

		DicomObject item = DicomHelper.createItem(root);

		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), marker);
		item.putInts(Tag.ReferencedSamplePositions, null, samples);
		item.putString(Tag.TemporalRangeType, null, "POINT");
		item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { GROUP_ID_MEDIAN_MARKER, 0 });
		item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_MEDIAN_MARKER);
	}

	/**
	 * Writes one MULTIPOINT annotation that always refers to group 1, channel 0; null or empty
	 * samples add nothing.
	 */
	private static void createRhythmMarkers(DicomElement root, EDicomMarker marker, int[] samples)
	{
		if (samples == null || samples.length == 0)
			return;

		DicomObject item = DicomHelper.createItem(root);

		DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), marker);
		item.putInts(Tag.ReferencedSamplePositions, null, samples);
		item.putString(Tag.TemporalRangeType, null, "MULTIPOINT");
		item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { 1, 0 });
		item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_RHYTHM_MARKER);
	}

	// returns the index/position in the channelorder definition
	private int getLeadIndex(List<ISignal> channelOrder, ISignal signal)
	{
		// Signals are compared by identity, so only the same instance found in channelOrder
		// matches. A match at position 0 returns 1, which leaves 0 free to mean "not found"; the
		// caller rejects that value through its leadIndex > 0 check.
		for (int index = 0; index < channelOrder.size(); index++)
			if (channelOrder.get(index) == signal)
				return index + 1;

		return 0;
	}
}
