package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;

import java.util.Map;

/**
 * Migrator for upgrading ExerciseData from version 1 to version 2.
 */
public final class ExerciseECGMigratorV1 extends AbstractMigrator<ExerciseEcgData> {

  @Override
  public ERecordingType getRecordingType() {
    return ERecordingType.ExerciseECG;
  }

  @Override
  public int getRecordingTypeVersionBeforeMigration() {
    return 1;
  }

  @Override
  public int getRecordingTypeVersionAfterMigration() {
    return 2;
  }

  /**
   * Executes the migration logic on the given ExerciseData.
   * <p>
   * Adds the {@link EJPoint#J40} value to any ExerciseRecordConfigEvent, which only have 0 as last j point.
   * <p>
   * Removes the ExerciseBorgMeasurement from each ExerciseStep, which have one, and instead adds the value of that
   * measurement to the last new BorgEvent of that ExerciseStep, if there is any.
   * </p>
   * 
   * All events and measurements or anything else is untouched.
   * 
   * @param recordingData The recording data to be processed.
   */
  @Override
  protected void executeMigration(final ExerciseEcgData recordingData) {
    // get the clones, which are editiable
    final IMutableEventList mutableEventList = recordingData.getEventList().cloneMutable();

    // update exercise record config event, if it has a 0 for last j point
    final ExerciseRecordConfigEvent exerciseRecordConfigEvent =
        (ExerciseRecordConfigEvent) recordingData.getEventList().getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);
    // Read from the original list but written into the clone, so the lookup is not affected by
    // edits already made to the clone.
    executeUpdateLastJPointEvent(mutableEventList, exerciseRecordConfigEvent, (short) EJPoint.J40.getValue());

    // update individual steps
    int stepIndex = 0;
    // stepIndex counts entries in iteration order and must be incremented for every step,
    // including those without a Borg measurement, or later steps map to the wrong time window.
    for (final Map.Entry<Integer, ExerciseStep> exerciseStep : recordingData.getStepMap().entrySet()) {
      final Measurement borgMeasurement = exerciseStep.getValue().getMeasurementMap().get(ENumericSignal.EXER_BORG_SCALE);
      // if there is a borg measurement deprecated, remove it and add it's borg value to the latest borg event of this step
      if (borgMeasurement != null) {
        // The step's measurement map is not edited in place: a writable clone is changed and a
        // read-only clone of it is set back on the step.
        final IMutableMeasurementSet mutableMeasurementSet = exerciseStep.getValue().getMeasurementMap().cloneWritable();
        executeRemoveBorgMeasurement(mutableMeasurementSet);
        exerciseStep.getValue().setMeasurementMap(mutableMeasurementSet.cloneReadOnly());

        // latest borg event in step, can be null
        final BorgEvent latestStepBorgEvent = (BorgEvent) getLatestStepEvent(recordingData, EEventType.BORG, stepIndex);

        // update borg event
        executeUpdateBorgEvent(mutableEventList, latestStepBorgEvent, (short) borgMeasurement.getValue());
      }

      stepIndex++; // increment step index
    }

    // The original event list is only replaced once here, after all steps are processed, so every
    // time-window lookup above still sees the unmigrated events.
    recordingData.setEventList(mutableEventList.cloneImmutable());
  }

  /**
   * Gets the latest event of the given event type within the step at the given stepIndex.
   * 
   * @param exerciseEcgData The exercise ecg data to get the latest event in the given step from.
   * @param eventType The event type to filter the last event on.
   * @param stepIndex The index of the step, where the last event should be in.
   * @return The last event or null if there is none in the given step with the given event type.
   */
  private Event getLatestStepEvent(final ExerciseEcgData exerciseEcgData, final EEventType eventType, final int stepIndex) {
    // Step boundaries come from the step map's key order: a step runs from its own key up to the
    // next step's key, and the last step runs up to the end record event.
    final int stepStartTime = convertStepIndexToTimeKey(exerciseEcgData, stepIndex);
    final int stepEndTime = stepIndex == (exerciseEcgData.getStepMap().size() - 1)
        ? getEndTime(exerciseEcgData.getEventList())
        : convertStepIndexToTimeKey(exerciseEcgData, stepIndex + 1);
    // getPreviousEvent looks backwards from the step end, so an event at or before the step start
    // means this step has none and null is returned.
    final Event event = exerciseEcgData.getEventList().getPreviousEvent(eventType, stepEndTime);

    // we want either null if there is no event or the event, if it is in the given step
    return event != null && event.getTimestamp() > stepStartTime ? event : null;
  }

  /**
   * Gets the offset time when the recording stops.
   * 
   * @param eventList The eventList of the recording.
   * @return The time in the recordings timeline when the recording stopped.
   * @throws IllegalArgumentException If there is no single end record event.
   */
  private int getEndTime(final IEventList eventList) {
    final Event endEvent = eventList.getSingleEvent(EEventType.END_RECORD);
    // Also throws when the last step has a Borg measurement but the recording has no end record
    // event, which aborts the whole migration.
    if (endEvent == null) {
      throw new IllegalArgumentException("The event list must contain exactly ONE end record event!");
    }
    return endEvent.getTimestamp();
  }

  /**
   * Converts the stepIndex to its corresponding time key.
   * 
   * @param exerciseEcgData The exercise ecg data.
   * @param stepIndex The step index.
   * @return The time key.
   * @throws ArrayIndexOutOfBoundsException If the step index is not within the step map.
   */
  private int convertStepIndexToTimeKey(final ExerciseEcgData exerciseEcgData, final int stepIndex) {
    int i = 0;
    // Index-based access walks the key set each time, so the cost is linear in the number of steps
    // per call.
    for (final int timeKey : exerciseEcgData.getStepMap().keySet()) {
      if (i == stepIndex) {
        return timeKey;
      }
      i++;
    }

    // Reached when stepIndex is negative or not below the step map size.
    throw new ArrayIndexOutOfBoundsException("The stepIndex is not in range of the stepMaps keyset size");
  }

  /**
   * Executes the update of an ExerciseRecordConfigEvent.
   * 
   * @param mutableEventList The event list (mutable for adding a new event)
   * @param exerciseRecordConfigEvent The old exercise record config event.
   * @param newLastJPoint The new ("fixed") last j point value.
   */
  private void executeUpdateLastJPointEvent(final IMutableEventList mutableEventList,
      final ExerciseRecordConfigEvent exerciseRecordConfigEvent, final short newLastJPoint) {
    if (exerciseRecordConfigEvent != null && exerciseRecordConfigEvent.getLastJPoint() == 0) {
      mutableEventList.remove(exerciseRecordConfigEvent);
      // Events are replaced rather than edited, keeping timestamp, exercise type and protocol and
      // changing only the last J point.
      mutableEventList.add(new ExerciseRecordConfigEvent(exerciseRecordConfigEvent.getTimestamp(), newLastJPoint,
          exerciseRecordConfigEvent.getExerciseType(), exerciseRecordConfigEvent.getProtocol()));
    }
  }

  /**
   * Removes the borg scale measurement from the given measurement set.
   * 
   * @param mutableMeasurementSet The measurement set, where to remove the borg scale measurement.
   */
  private void executeRemoveBorgMeasurement(final IMutableMeasurementSet mutableMeasurementSet) {
    mutableMeasurementSet.remove(ENumericSignal.EXER_BORG_SCALE);
  }

  /**
   * Replaces the last step borg event with one carrying the new borg value. Does nothing if there is no such event.
   * 
   * @param mutableEventList The mutable event list, where to update the borg event.
   * @param latestStepBorgEvent The borg event, which should be updated, or null.
   * @param newBorgValue The new borg value.
   */
  private void executeUpdateBorgEvent(final IMutableEventList mutableEventList, final BorgEvent latestStepBorgEvent,
      final short newBorgValue) {
    if (latestStepBorgEvent != null) {
      mutableEventList.remove(latestStepBorgEvent);
      // The replacement keeps timestamp and description; the measurement value is narrowed to
      // short, so values outside the short range would wrap.
      mutableEventList
          .add(new BorgEvent(latestStepBorgEvent.getTimestamp(), newBorgValue, latestStepBorgEvent.getDescription()));
    }
  }
}
