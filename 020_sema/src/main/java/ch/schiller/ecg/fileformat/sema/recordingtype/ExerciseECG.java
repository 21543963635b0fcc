/*
 * Reads and writes exercise ECG recordings in the sema file layout. loadData reads the root event
 * list, a lazily loaded rhythm wave, numbered trend waves, measurements and demographics, then
 * follows reinterpretation, subrecord and reference events into per-group directories. storeData
 * writes the same pieces back. The event list acts as the shared index: subrecord and reference
 * events carry the file numbers that name group directories, and their timestamps or reference
 * types are the keys of the step and reference maps. restructureData adds missing start and end
 * record events and renumbers reinterpretation events to follow the sorted reinterpretation map.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DCache;
import ch.schiller.ecg.fileformat.sema.SemaFileSampleSink;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseRemeasure;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.ReinterpretationEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ExerciseECG extends AbstractRecordingType<ExerciseEcgData>
{

	/**
	 * Reported through getRecordingTypeVersion.
	 */
	public final static int RECORDINGTYPE_VERSION = 2;

	public ExerciseECG( final EValidationStrength validationStrength )
	{
		super( validationStrength );
	}

	@Override
	protected ExerciseEcgData createRecordingDataObject()
	{
		return new ExerciseEcgData();
	}

	@Override
	protected SemaFile createSemaFile( final Path recordingFile, final ExerciseEcgData recordingData ) throws IOException
	{
		// When the rhythm samples are a SemaFileSampleSink list, their backing file is moved to
		// recordingFile before the superclass builds the sema file; other sample list types go
		// straight to the superclass.
		if( recordingData.getRhythmSampleList() instanceof SemaFileSampleSink.SampleList2D )
			( ( SemaFileSampleSink.SampleList2D ) recordingData.getRhythmSampleList() ).moveFile( recordingFile );
		return super.createSemaFile( recordingFile, recordingData );
	}

	@Override
	public Class<ExerciseEcgData> getRecordingDataType()
	{
		return ExerciseEcgData.class;
	}

	@Override
	public ERecordingType getRecordingType()
	{
		return ERecordingType.ExerciseECG;
	}

	@Override
	public int getRecordingTypeVersion()
	{
		return RECORDINGTYPE_VERSION;
	}

	@Override
	protected void loadData( final SemaFile semaFile, final ExerciseEcgData recordingData ) throws IOException
	{
		// events
		IEventList eventList = semaFile.loadEventList( semaFile.getRoot(), SemaFile.NO_NUMBER);
		// Renumbering happens before extractStartEvent and before the list is stored, so every
		// later consumer, including the step loader, sees the per-type indices.
		eventList = updateSubrecordEventIndices( eventList );
		extractStartEvent( eventList, recordingData );
		recordingData.setEventList( eventList );

		// main rhythm wave
		final IImmutableSampleList2D rhythmSampleList = semaFile.loadLazyWaveWithMarker( semaFile.getRoot(), 1, new SampleList2DCache( 1 ) );
		recordingData.setRhythmSampleList( rhythmSampleList );

		// trend waves
		final List<IImmutableSampleList2D> trendSampleLists = new ArrayList<>();
		// Trend numbers start at 1 and loading stops at the first index for which loadTrend
		// returns null, so trends 1, 2 and 4 would load only 1 and 2.
		int index = 0;
		while( true )
		{
			index++;
			final IImmutableSampleList2D trendSampleList = semaFile.loadTrend( semaFile.getRoot(), index );
			if( trendSampleList == null )
				break;
			trendSampleLists.add( trendSampleList );
		}
		recordingData.setTrendSampleLists( trendSampleLists );

		// measurement map
		final IImmutableMeasurementSet measurements = semaFile.loadMeasurements( semaFile.getRoot(), 1 );
		recordingData.setMeasurementMap( measurements );

		// patient demographics
		final Recording recording = semaFile.loadPatientDemographics();
		// A missing demographics entry marks the data anonymous, and storeData then skips writing
		// demographics.
		recordingData.setAnonymous( recording == null );
		if( recording != null )
			recordingData.setRecording( recording );

		// reinterpretation groups
		final SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretationMap = new TreeMap<>();
		loadReinterpretationGroups( eventList, reinterpretationMap, semaFile );
		recordingData.setReinterpretationMap( reinterpretationMap );

		// step groups
		final SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<>();
		loadStepGroups( eventList, stepMap, semaFile );
		recordingData.setStepMap( stepMap );

		// reference groups
		final Map<EExerciseReferenceType, ExerciseReference> referenceMap = new EnumMap<>( EExerciseReferenceType.class );
		loadReferenceGroups( eventList, referenceMap, semaFile );
		recordingData.setReferenceMap( referenceMap );
	}


	/**
	 * Replaces each Work and Recover START_SUBRECORD event with a copy carrying a running index
	 * counted separately per step type, in the order getEvents returns them. For example Work,
	 * Work, Recover, Work becomes Work 1, Work 2, Recover 1, Work 3. Other step types keep their
	 * events unchanged. The loop iterates the original list while editing a mutable clone, so
	 * removing and adding never disturbs the iteration; an immutable copy of the clone is
	 * returned.
	 */
	private IEventList updateSubrecordEventIndices( final IEventList eventList )
	{
		int workIdx = 1;
		int recoverIdx = 1;
		final IMutableEventList mutableEventList = eventList.cloneMutable();
		for( final Event subrecordEvent : eventList.getEvents( EEventType.START_SUBRECORD ) )
		{
			// Every START_SUBRECORD event is assumed to be a StartExerciseSubrecordEvent; any
			// other type throws ClassCastException.
			final StartExerciseSubrecordEvent event = ( StartExerciseSubrecordEvent ) subrecordEvent;
			switch( event.getStepType() )
			{
				case Work -> {
					mutableEventList.remove(event);
					mutableEventList.add(new StartExerciseSubrecordEvent(event.getTimestamp(), event.getFileNumber(), event.getStepType(), workIdx));
					workIdx++;
				}
				case Recover -> {
					mutableEventList.remove(event);
					mutableEventList.add(new StartExerciseSubrecordEvent(event.getTimestamp(), event.getFileNumber(), event.getStepType(), recoverIdx));
					recoverIdx++;
				}
			}
		}
		return mutableEventList.cloneImmutable();
	}

	@Override
	protected void restructureData( final ExerciseEcgData recordingData ) throws IOException
	{
		// Edits go to a clone, so the data object keeps its old list until the final setEventList,
		// and the removal of reinterpretation events below can still read them from it.
		final IMutableEventList eventList = recordingData.getEventList().cloneMutable();

		// start-record event
		if( eventList.getEvents( EEventType.START_RECORD ).isEmpty() )
		{
			final Recording recording = recordingData.getRecording();
			// The synthesized start event sits at timestamp 0 and takes start time and recording
			// type from the Recording, so a recording must be set when no START_RECORD event
			// exists.
			eventList.add( new StartRecordEvent( 0, recording.getStartTime(), recording.getRecordingType(), recordingData.getLeadConfig(), recordingData.getDisplayedPowerlineFilter() ) );			
		}
		
		// end-record event
		if( eventList.getEvents( EEventType.END_RECORD ).isEmpty() )
		{
			final ISampleList2D exerciseSampleList = recordingData.getRhythmSampleList();
			// The end timestamp is the rhythm sample count converted to milliseconds by its
			// sampling frequency, then narrowed to int.
			final long endTimestamp = exerciseSampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples( exerciseSampleList.getSampleCount() );
			eventList.add( new EndRecordEvent( ( int ) endTimestamp ) );
		}

		// reinterpretations
		final SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretMap = recordingData.getReinterpretationMap();
		if( reinterpretMap != null )
		{
			// Old reinterpretation events are removed and new ones numbered 1, 2, … in ascending
			// date order of the sorted map, the same order storeReinterpretationGroups uses for
			// directory numbers, so event file numbers match the directories written.
			eventList.removeAll( recordingData.getEventList().getEvents( EEventType.REINTERPRETATION ) );
			short fileNumber = 1;
			for( final ZonedDateTime dateTime : reinterpretMap.keySet() )
			{
				eventList.add( new ReinterpretationEvent( dateTime, fileNumber ) );
				fileNumber++;
			}
		}

		recordingData.setEventList( eventList );
	}

	@Override
	protected void storeData( final SemaFile semaFile, final ExerciseEcgData recordingData ) throws IOException
	{
		// events
		semaFile.storeEventList( semaFile.getRoot(), SemaFile.NO_NUMBER, recordingData.getEventList(), true );

		// main rhythm
		final ISampleList2D rhythmList = recordingData.getRhythmSampleList();
		// Rhythm wave and marker both use number 1, matching the lazy load in loadData.
		semaFile.storeWave( semaFile.getRoot(), 1, rhythmList, false );
		semaFile.storeMarker( semaFile.getRoot(), 1, rhythmList, false );

		// trend waves
		if( recordingData.getTrendSampleLists() != null )
		{
			// Trends are written with consecutive numbers from 1, which the load loop needs
			// because it stops at the first gap.
			int index = 1;
			for( final ISampleList2D trendList : recordingData.getTrendSampleLists() )
			{
				semaFile.storeTrend( semaFile.getRoot(), index, trendList, false );
				index++;
			}
		}

		// measurements
		semaFile.storeMeasurements( semaFile.getRoot(), 1, filterGlobalMeasurementMarkers( recordingData.getMeasurementMap() ), true );

		// patient demographics
		if( !recordingData.isAnonymous() )
			semaFile.storePatientDemographics( recordingData.getRecording(), true );

		// reinterpretations
		storeReinterpretationGroups( recordingData.getReinterpretationMap(), semaFile );

		// step groups
		storeStepGroups( recordingData.getEventList(), recordingData.getStepMap(), semaFile );

		// reference groups
		storeReferenceGroups( recordingData.getEventList(), recordingData.getReferenceMap(), semaFile );

	}


	/**
	 * Each START_SUBRECORD event's file number selects a STEP directory holding rhythm wave 1,
	 * average wave 2 and measurement set 1. Steps are keyed by event timestamp, so two subrecord
	 * events with the same timestamp leave only the last group in the map.
	 */
	private void loadStepGroups( final IEventList eventList, final Map<Integer, ExerciseStep> stepMap, final SemaFile semaFile ) throws IOException
	{
		final List<Event> events = eventList.getEvents( EEventType.START_SUBRECORD );
		for( final Event event : events )
		{
			final StartExerciseSubrecordEvent startExerciseSubrecordEvent = ( StartExerciseSubrecordEvent ) event;

			final Path groupDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.STEP.name(), ( int ) startExerciseSubrecordEvent.getFileNumber() );
			final IImmutableSampleList2D rhythmSampleList = semaFile.loadWaveWithMarkers( groupDir, 1 );
			final IImmutableSampleList2D averageSampleList = semaFile.loadWaveWithMarkers( groupDir, 2 );
			final IImmutableMeasurementSet measurements = semaFile.loadMeasurements( groupDir, 1 );

			final ExerciseStep group = new ExerciseStep( rhythmSampleList, averageSampleList );
			group.setMeasurementMap( measurements );
			stepMap.put( startExerciseSubrecordEvent.getTimestamp(), group );
		}
	}

	/**
	 * Mirrors loadStepGroups: each subrecord event's timestamp must find a step, otherwise an
	 * IOException ends the store after the root data and reinterpretations have already been
	 * written. The rhythm wave is optional; the average wave and measurements are always written.
	 */
	private void storeStepGroups( final IEventList eventList, final Map<Integer, ExerciseStep> stepMap, final SemaFile semaFile ) throws IOException
	{
		final List<Event> events = eventList.getEvents( EEventType.START_SUBRECORD );
		for( final Event event : events )
		{
			final StartExerciseSubrecordEvent startExerciseSubrecordEvent = ( StartExerciseSubrecordEvent ) event;
			final ExerciseStep step = stepMap.get( startExerciseSubrecordEvent.getTimestamp() );

			if( step == null )
				throw new IOException( "Exercise-Step not found!" );

			final Path groupDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.STEP.name(), ( int ) startExerciseSubrecordEvent.getFileNumber() );
			Files.createDirectories( groupDir );

			if( step.getRhythmSampleList() != null )
			{
				semaFile.storeWave( groupDir, 1, step.getRhythmSampleList(), false );
				semaFile.storeMarker( groupDir, 1, step.getRhythmSampleList(), false );
			}
			semaFile.storeWave( groupDir, 2, step.getAverageSampleList(), false );
			semaFile.storeMarker( groupDir, 2, step.getAverageSampleList(), false );
			semaFile.storeMeasurements( groupDir, 1, step.getMeasurementMap(), true );
		}
	}

	/**
	 * Reference directories swap the wave numbers used by steps: average is wave 1 and the lazily
	 * loaded rhythm is wave 2. A REFERENCE event whose directory does not exist fails the whole
	 * load with an IOException.
	 */
	private void loadReferenceGroups( final IEventList eventList, final Map<EExerciseReferenceType, ExerciseReference> referenceMap, final SemaFile semaFile ) throws IOException
	{
		final List<Event> events = eventList.getEvents( EEventType.REFERENCE );
		for( final Event event : events )
		{
			final ExerciseReferenceEvent exerciseReferenceEvent = ( ExerciseReferenceEvent ) event;

			final Path groupDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.REFERENCE.name(), ( int ) exerciseReferenceEvent.getFileNumber() );
			if( Files.notExists( groupDir ) )
				throw new IOException( "Exercise-Reference not found, the file contains a reference event but no reference group in the file itself." );
			final IImmutableSampleList2D rhythmSampleList = semaFile.loadLazyWaveWithMarker( groupDir, 2, new SampleList2DCache( 1 ) );
			final IImmutableSampleList2D averageSampleList = semaFile.loadWaveWithMarkers( groupDir, 1 );
			final IImmutableMeasurementSet measurements = semaFile.loadMeasurements( groupDir, 1 );

			final ExerciseReference group = new ExerciseReference( rhythmSampleList, averageSampleList );
			group.setMeasurementMap( measurements );
			referenceMap.put( exerciseReferenceEvent.getReferenceType(), group );
		}
	}

	/**
	 * Mirrors loadReferenceGroups; the group is found by reference type, a missing one throws
	 * IOException, and the rhythm wave is written only when present.
	 */
	private void storeReferenceGroups( final IEventList eventList, final Map<EExerciseReferenceType, ExerciseReference> referenceMap, final SemaFile semaFile ) throws IOException
	{
		final List<Event> events = eventList.getEvents( EEventType.REFERENCE );
		for( final Event event : events )
		{
			final ExerciseReferenceEvent exerciseReferenceEvent = ( ExerciseReferenceEvent ) event;
			final ExerciseReference reference = referenceMap.get( exerciseReferenceEvent.getReferenceType() );

			if( reference == null )
				throw new IOException( "Exercise-Reference not found!" );

			final Path groupDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.REFERENCE.name(), ( int ) exerciseReferenceEvent.getFileNumber() );
			Files.createDirectories( groupDir );

			semaFile.storeWave( groupDir, 1, reference.getAverageSampleList(), false );
			semaFile.storeMarker( groupDir, 1, reference.getAverageSampleList(), false );
			if( reference.getRhythmSampleList() != null )
			{
				semaFile.storeWave( groupDir, 2, reference.getRhythmSampleList(), false );
				semaFile.storeMarker( groupDir, 2, reference.getRhythmSampleList(), false );
			}
			semaFile.storeMeasurements( groupDir, 1, reference.getMeasurementMap(), false );
		}
	}

	/**
	 * Each REINTERPRETATION event's file number selects a directory whose event list 1 is loaded
	 * and given the same subrecord renumbering as the root list. Groups are keyed by the event's
	 * date time, so equal date times keep only the last group.
	 */
	private void loadReinterpretationGroups( final IEventList eventList, final Map<ZonedDateTime, ExerciseRemeasure> reinterpretationMap, final SemaFile semaFile ) throws IOException
	{
		for( final Event event : eventList.getAllEvents() )
		{
			if( event.getEventType() == EEventType.REINTERPRETATION )
			{
				final ReinterpretationEvent eventReinterpret = ( ReinterpretationEvent ) event;
				final Path reinterpretationDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.REINTERPRETATION.name(), ( int ) eventReinterpret.getFileNumber() );
				IEventList reinterpretationEventList = semaFile.loadEventList( reinterpretationDir, 1);
				reinterpretationEventList = updateSubrecordEventIndices( reinterpretationEventList );

				reinterpretationMap.put( eventReinterpret.getDateTime(), new ExerciseRemeasure( reinterpretationEventList ) );
			}
		}
	}

	/**
	 * Directory numbers follow the iteration order of the map's values starting at 1; with the
	 * sorted map from the data object this is ascending date order, matching the numbers
	 * restructureData gives the reinterpretation events.
	 */
	private void storeReinterpretationGroups( final Map<ZonedDateTime, ExerciseRemeasure> reinterpretationGroupMap, final SemaFile semaFile ) throws IOException
	{
		int fileIdx = 1;
		for( final ExerciseRemeasure reinterpretationGroup : reinterpretationGroupMap.values() )
		{
			final Path reinterpretationDir = semaFile.getEntryPath( semaFile.getRoot(), EFileGroup.REINTERPRETATION.name(), fileIdx );
			Files.createDirectories( reinterpretationDir );
			fileIdx++;
			semaFile.storeEventList( reinterpretationDir, 1, reinterpretationGroup.getEventList(), false );
		}
	}



}
