/*
 * Converts a signal-averaged ECG recording between a SEMA file and an SaEcgData object. loadData
 * reads the root event list, the required record-config event, measurement set 1 and waves 1 to 4,
 * of which wave 4 is optional. Measurements are loaded before the waves because QRS onset and
 * offset values from them become sample markers on waves 1 and 3, and those waves are wrapped
 * without clone only after marking. restructureData discards the loaded events and builds a
 * minimal list timed by the reference wave's length. storeData writes events, waves, measurements
 * and, unless anonymous, demographics under the same numbers that loadData reads.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.CalcMeasurementEvent;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.saecg.SaRecordConfigEvent;

import java.io.IOException;
import java.util.Objects;

public final class SaECG extends AbstractRecordingType<SaEcgData> {
	public static final int RECORDINGTYPE_VERSION = 2;

	public SaECG(EValidationStrength validationStrength) {
		super(validationStrength);
	}

	@Override
	protected SaEcgData createRecordingDataObject() {
		return new SaEcgData();
	}

	@Override
	public Class<SaEcgData> getRecordingDataType() {
		return SaEcgData.class;
	}

	@Override
	public ERecordingType getRecordingType() {
		return ERecordingType.SaECG;
	}

	@Override
	public int getRecordingTypeVersion() {
		return RECORDINGTYPE_VERSION;
	}

	@Override
	protected void loadData(SemaFile semaFile, SaEcgData recordingData) throws IOException {
		IEventList eventList = semaFile.loadEventList(semaFile.getRoot(), SemaFile.NO_NUMBER);
		this.extractStartEvent(eventList, recordingData);
		recordingData.setEventList(eventList);

		// The cast assumes the single SA_RECORD_CONFIG event is a SaRecordConfigEvent; if it is
		// missing, loading fails, so master lead and polarity always come from the file.
		SaRecordConfigEvent saRecordConfigEvent = (SaRecordConfigEvent)eventList.getSingleEvent(EEventType.SA_RECORD_CONFIG);
		if (saRecordConfigEvent == null) throw new FileFormatException("An SaECG recording must contain a SA_Recording_Config event");
		recordingData.setMasterlead(saRecordConfigEvent.getMasterlead());
		recordingData.setPolarity(saRecordConfigEvent.getPolarity());

		// The writable set is wrapped without a clone and also used below only to read marker
		// times, so both waves and the stored map see the same measurements.
		IMutableMeasurementSet measurementSet = semaFile.loadMeasurements(semaFile.getRoot(), 1).cloneWritable();
		recordingData.setMeasurementMap(ImmutableMeasurementSet.createWithoutClone(measurementSet));

		// Wave 1 is loaded mutable so markers can be set on it before it is wrapped immutable.
		IMutableSampleList2D filteredSampleList = semaFile.loadMutableWave(semaFile.getRoot(), 1);

		// A nonzero manual value overrides the result value for the filtered wave's markers.
		ENumericSignal qrsOnSignal = this.determinePriorSignalType(measurementSet, ENumericSignal.SAECG_QRS_ON_RES, ENumericSignal.SAECG_QRS_ON_MAN);
		this.addMarkerToSampleList(measurementSet, filteredSampleList, qrsOnSignal, EMarker.QRS_ONSET);

		ENumericSignal qrsOffSignal = this.determinePriorSignalType(measurementSet, ENumericSignal.SAECG_QRS_OFF_RES, ENumericSignal.SAECG_QRS_OFF_MAN);
		this.addMarkerToSampleList(measurementSet, filteredSampleList, qrsOffSignal, EMarker.QRS_OFFSET);
		recordingData.setFilteredSampleList(ImmutableSampleList2D.createWithoutClone(filteredSampleList));

		// The reference wave carries no markers and is stored as a read-only clone.
		ISampleList2D referenceSampleList = semaFile.loadWave(semaFile.getRoot(), 2);
		recordingData.setReferenceSampleList(referenceSampleList.cloneReadOnly());

		IMutableSampleList2D averageSampleList = semaFile.loadMutableWave(semaFile.getRoot(), 3);
		// The average wave always uses the AVG measurements, with no manual override.
		this.addMarkerToSampleList(measurementSet, averageSampleList, ENumericSignal.SAECG_QRS_ON_AVG, EMarker.QRS_ONSET);
		this.addMarkerToSampleList(measurementSet, averageSampleList, ENumericSignal.SAECG_QRS_OFF_AVG, EMarker.QRS_OFFSET);
		recordingData.setAverageSampleList(ImmutableSampleList2D.createWithoutClone(averageSampleList));

		// Wave 4 may be absent; a null is kept here and storeData then skips that entry.
		ISampleList2D deviationSampleList = semaFile.loadWave(semaFile.getRoot(), 4);
		if (deviationSampleList == null) { // last one is optional
			recordingData.setDeviationSampleList(null);
		} else {
			recordingData.setDeviationSampleList(deviationSampleList.cloneReadOnly());
		}

		Recording recording = semaFile.loadPatientDemographics();
		// Missing demographics mark the data anonymous and leave the recording unset, yet
		// restructureData requires a recording with a start time.
		recordingData.setAnonymous(recording == null);
		if (recording != null) {
			recordingData.setRecording(recording);
		}
	}

	@Override
	protected void restructureData(SaEcgData recordingData) throws IOException {
		Recording recording = recordingData.getRecording();
		Objects.requireNonNull(recording, "Recording is not set");
		Objects.requireNonNull(recording.getStartTime(), "Recording->Starttime is not set");

		ISampleList2D referenceSampleList = recordingData.getReferenceSampleList();
		// The end timestamp is the reference wave's duration in milliseconds minus one, its last
		// millisecond: a 1000 ms duration gives 999.
		long endTimestamp = referenceSampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(referenceSampleList.getSampleCount())-1;

		// create minimum event list
		IMutableEventList events = new MutableEventList();
		events.add(new StartRecordEvent(0, recording.getStartTime(), recording.getRecordingType(), recordingData.getLeadConfig(), recordingData.getDisplayedPowerlineFilter()));
		events.add(new CalcMeasurementEvent((int)endTimestamp, (short)1));
		events.add(new EndRecordEvent((int)endTimestamp));
		events.add(new SaRecordConfigEvent((int)endTimestamp, recordingData.getMasterlead(), recordingData.getPolarity()));
		recordingData.setEventList(events);
	}

	@Override
	protected void storeData(SemaFile semaFile, SaEcgData recordingData) throws IOException {
		semaFile.storeEventList(semaFile.getRoot(), SemaFile.NO_NUMBER, recordingData.getEventList(), true);

		semaFile.storeWave(semaFile.getRoot(), 1, recordingData.getFilteredSampleList(), false);
		semaFile.storeWave(semaFile.getRoot(), 2, recordingData.getReferenceSampleList(), false);
		semaFile.storeWave(semaFile.getRoot(), 3, recordingData.getAverageSampleList(), false);
		// Wave 4 is written only when present, matching its optional load.
		if (recordingData.getDeviationSampleList() != null) {
			semaFile.storeWave(semaFile.getRoot(), 4, recordingData.getDeviationSampleList(), false);
		}

		semaFile.storeMeasurements(semaFile.getRoot(), 1, recordingData.getMeasurementMap(), false);

		if (!recordingData.isAnonymous()) {
			semaFile.storePatientDemographics(recordingData.getRecording(), true);
		}
	}

	/**
	 * Both measurements must exist or a FileFormatException is raised; a manual value of exactly 0
	 * selects the result signal, and any other value, including a negative one, selects the manual
	 * signal.
	 */
	@SuppressWarnings("ConstantConditions")
	private ENumericSignal determinePriorSignalType(IMutableMeasurementSet measurementSet, ENumericSignal origSignal, ENumericSignal manSignal) {
		Measurement m1 = measurementSet.get(origSignal);
		Measurement m2 = measurementSet.get(manSignal);
		if (m1 == null) throw new FileFormatException("An SaECG recording must contain the "+origSignal.getDisplayName()+" measurement");
		if (m2 == null) throw new FileFormatException("An SaECG recording must contain the "+manSignal.getDisplayName()+" measurement");
		if (m2.getValue() == 0) {
			return origSignal;
		} else {
			return manSignal;
		}
	}

	/**
	 * The measurement value is converted to milliseconds through its own factor, rounded to the
	 * nearest millisecond (412.6 becomes 413) and turned into a sample index at this list's
	 * sampling frequency, truncated to int. A missing measurement raises a FileFormatException.
	 */
	private void addMarkerToSampleList(IMutableMeasurementSet measurementSet, IMutableSampleList2D sampleList, ENumericSignal signal, EMarker marker) {
		Measurement m = measurementSet.get(signal);
		if (m == null) throw new FileFormatException("An SaECG recording must contain the "+signal.getDisplayName()+" measurement");
		double timeInMilliSeconds = m.getFactor().convertToResolution(EResolution.MILLI, m.getValue());
		int sampleIdx = (int)sampleList.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(Math.round(timeInMilliSeconds));
		sampleList.setMarker(sampleIdx, marker);
	}
}
