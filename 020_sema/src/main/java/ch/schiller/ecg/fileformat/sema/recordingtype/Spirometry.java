/*
 * Converts a spirometry recording between a SEMA file and a SpirometryData object. loadData reads
 * the root event list, the predicted and lower-limit maps (root measurement sets 1 and 2),
 * demographics, and then one STEP group per START_SUBRECORD event, whose numbered trials each pair
 * a wave with markers and a measurement set. storeData writes demographics, STEP groups, ORIGIN
 * groups and both maps, and writes the event list last, because storeStepGroups first rebuilds the
 * subrecord events that the list then contains. restructureData only adds start and end record
 * events when they are missing.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.StartSpirometrySubrecordEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class Spirometry extends AbstractRecordingType<SpirometryData> {
	public static final int RECORDINGTYPE_VERSION = 1;

	public Spirometry(EValidationStrength validationStrength) {
		super(validationStrength);
	}

	@Override
	protected SpirometryData createRecordingDataObject() {
		return new SpirometryData();
	}

	@Override
	public Class<SpirometryData> getRecordingDataType() {
		return SpirometryData.class;
	}

	@Override
	public ERecordingType getRecordingType() {
		return ERecordingType.Spirometry;
	}

	@Override
	public int getRecordingTypeVersion() {
		return RECORDINGTYPE_VERSION;
	}

	@Override
	protected void loadData(SemaFile semaFile, SpirometryData recordingData) throws IOException {
		IEventList eventList = semaFile.loadEventList(semaFile.getRoot(), SemaFile.NO_NUMBER);
		this.extractStartEvent(eventList, recordingData);
		recordingData.setEventList(eventList);

		IMutableMeasurementSet measurements = semaFile.loadMeasurements(semaFile.getRoot(), 1).cloneWritable();
		recordingData.setPredictedMap(ImmutableMeasurementSet.createWithoutClone(measurements));

		IMutableMeasurementSet lowerLimits = semaFile.loadMeasurements(semaFile.getRoot(), 2).cloneWritable();
		recordingData.setLowerLimitMap(ImmutableMeasurementSet.createWithoutClone(lowerLimits));

		Recording recording = semaFile.loadPatientDemographics();
		recordingData.setAnonymous(recording == null);
		if (recording != null) {
			recordingData.setRecording(recording);
		}
		
		// Step groups are loaded after the event list because their directories are found through
		// the START_SUBRECORD events' file numbers.
		Map<ESpirometryStepType, SpirometryData.SpirometryStep> stepMap = this.loadStepGroups(eventList, semaFile);
		recordingData.setStepMap(stepMap);
	}

	@Override
	protected void restructureData(SpirometryData recordingData) throws IOException {
		// Unlike SaECG, existing events are kept on a mutable clone and only missing ones are
		// added; adding a start event needs a recording with a start time.
		IMutableEventList eventList = recordingData.getEventList().cloneMutable();

		if (eventList.getEvents(EEventType.START_RECORD).isEmpty()) {
			Recording recording = recordingData.getRecording();
			eventList.add(new StartRecordEvent(0, recording.getStartTime(), recording.getRecordingType(), recordingData.getLeadConfig(), recordingData.getDisplayedPowerlineFilter()));
		}
		
		if (eventList.getEvents(EEventType.END_RECORD).isEmpty()) {
			// A missing end event is added at timestamp 0.
			eventList.add(new EndRecordEvent(0));
		}
		
		recordingData.setEventList(eventList);
	}

	@Override
	protected void storeData(SemaFile semaFile, SpirometryData recordingData) throws IOException {
		if (!recordingData.isAnonymous()) {
			semaFile.storePatientDemographics(recordingData.getRecording(), true);
		}
		
		// Step groups must be stored before the event list, since storeStepGroups replaces the
		// subrecord events held in recordingData.
		this.storeStepGroups(recordingData, semaFile);
		this.storeOriginGroups(recordingData, semaFile);
		
		semaFile.storeMeasurements(semaFile.getRoot(), 1, recordingData.getPredictedMap(), false);
		semaFile.storeMeasurements(semaFile.getRoot(), 2, recordingData.getLowerLimitMap(), false);
		semaFile.storeEventList(semaFile.getRoot(), SemaFile.NO_NUMBER, recordingData.getEventList(), true);
	}

	/**
	 * Builds one step per START_SUBRECORD event, keyed by its step type, so a later event with the
	 * same step type replaces the earlier step. The cast assumes every such event is a
	 * StartSpirometrySubrecordEvent.
	 */
	private Map<ESpirometryStepType, SpirometryData.SpirometryStep> loadStepGroups(IEventList eventList, SemaFile semaFile) throws IOException {
		Map<ESpirometryStepType, SpirometryData.SpirometryStep> stepMap = new EnumMap<>(ESpirometryStepType.class);
		List<Event> subRecordEvents = eventList.getEvents(EEventType.START_SUBRECORD);
		for(Event e : subRecordEvents) {
			StartSpirometrySubrecordEvent startSubrecordEvent= (StartSpirometrySubrecordEvent)e;
			Path groupDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.STEP.name(), (int)startSubrecordEvent.getFileNumber());

			// Trials are numbered from 1 and read until the first index missing either its wave or
			// its measurements, which is dropped with all higher indices. For example, if trials 1
			// and 2 are complete and trial 3 has a wave but no measurements, two trials are kept
			// and reading stops. This keeps both lists the same length and index-aligned.
			int trialIndex = 1;
			List<IImmutableSampleList2D> sampleLists = new ArrayList<>();
			List<IImmutableMeasurementSet> measurementLists = new ArrayList<>();
			while (true) {
				IImmutableSampleList2D sampleList = semaFile.loadWaveWithMarkers(groupDir, trialIndex);
				IImmutableMeasurementSet measurements = semaFile.loadMeasurements(groupDir, trialIndex);
				if (sampleList != null && measurements != null) {
					sampleLists.add(sampleList);
					measurementLists.add(measurements);
				}
				trialIndex++;
				if (sampleList == null || measurements == null) break;
			}

			SpirometryData.SpirometryStep step = new SpirometryData.SpirometryStep(sampleLists, measurementLists);
			stepMap.put(startSubrecordEvent.getStepType(), step);
		}
		return stepMap;
	}

	/**
	 * Groups are renumbered 1, 2, … in the step map's iteration order, not by the file numbers
	 * read at load. Each group gets a start/end subrecord event pair carrying that number, so a
	 * later load finds the directories again. With two steps, STEP groups 1 and 2 are written
	 * along with four events.
	 */
	private void storeStepGroups(SpirometryData spirometryData, SemaFile semaFile) throws IOException {
		IMutableEventList additionalEvents = new MutableEventList();
		int groupIndex = 1;
		for (Map.Entry<ESpirometryStepType, SpirometryData.SpirometryStep> entry : spirometryData.getStepMap().entrySet()) {
			Path groupDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.STEP.name(), groupIndex);
			Files.createDirectories(groupDir);

			int trialSampleIndex = 1;
			// Each trial's wave and markers share one index, and measurements are numbered
			// separately from 1; the loader expects a wave and a measurement set at every index.
			for (IImmutableSampleList2D sampleList : entry.getValue().getSampleLists()) {
				semaFile.storeWave(groupDir, trialSampleIndex, sampleList, false);
				semaFile.storeMarker(groupDir, trialSampleIndex, sampleList, false);
				trialSampleIndex++;
			}

			int trialMeasIndex = 1;
			for (IImmutableMeasurementSet measurements : entry.getValue().getMeasurementLists()) {
				semaFile.storeMeasurements(groupDir, trialMeasIndex, measurements, false);
				trialMeasIndex++;
			}
			// The group index is cast to short for the event's file number; the step type links
			// the group back to its map key.
			additionalEvents.add(new StartSpirometrySubrecordEvent(0, (short)groupIndex, entry.getKey()));
			additionalEvents.add(new EndSubrecordEvent(0, (short)groupIndex));
			groupIndex++;
		}
		this.refreshEventList(spirometryData, additionalEvents);
	}

	/**
	 * Writes each step type's origin sample lists, with markers, into ORIGIN groups numbered from
	 * 1. No event refers to these groups, and loadData here does not read them.
	 */
	private void storeOriginGroups(SpirometryData spirometryData, SemaFile semaFile) throws IOException {
		int groupIndex = 1;
		for (Map.Entry<ESpirometryStepType, List<IImmutableSampleList2D>> entry : spirometryData.getOriginSamplesMap().entrySet()) {
			Path groupDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.ORIGIN.name(), groupIndex);
			Files.createDirectories(groupDir);

			int trialSampleIndex = 1;
			for (IImmutableSampleList2D sampleList : entry.getValue()) {
				semaFile.storeWave(groupDir, trialSampleIndex, sampleList, false);
				semaFile.storeMarker(groupDir, trialSampleIndex, sampleList, false);
				trialSampleIndex++;
			}
			groupIndex++;
		}
	}
	
	/**
	 * Works on a clone, removes every START_SUBRECORD and END_SUBRECORD event, then adds the new
	 * pairs, so repeated stores do not pile up stale subrecord events.
	 */
	private void refreshEventList(SpirometryData recordingData, IEventList additionalEvents) {
		IMutableEventList eventList = recordingData.getEventList().cloneMutable();
		for(Event e : eventList.getEvents(EEventType.START_SUBRECORD, EEventType.END_SUBRECORD)) {
			eventList.remove(e);
		}
		eventList.addAll(additionalEvents);
		recordingData.setEventList(eventList);
	}
}
