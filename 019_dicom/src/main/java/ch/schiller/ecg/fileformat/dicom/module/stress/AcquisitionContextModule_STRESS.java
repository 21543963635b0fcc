/*
 * Builds the acquisition context sequence for exercise ECG DICOM objects in two forms.
 * attachDataToDicomObject describes the whole test from the recording's measurement map: lead
 * system, pacemaker, resting and maximum blood pressure, medications, resting and target heart
 * rate, and a peak load chosen by exercise type. attachStepDataToDicomObject describes one step.
 * It finds the step's start and end subrecord events by index and takes blood pressure, Borg and
 * lactate events that fall inside that window. It adds phase, stage, timing and load values from
 * the step's own measurement map. Both methods read the single exercise record config event to
 * pick the exercise type.
 */
package ch.schiller.ecg.fileformat.dicom.module.stress;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EAcquisition;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomPatientOrientation;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedurePhase;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.AbstractAcquisitionContextModule;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class AcquisitionContextModule_STRESS extends AbstractAcquisitionContextModule
{
    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException
    {
        // A recording that is not exercise data fails this cast with a ClassCastException.
        final ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;

        // retrieve record configuration
        final ExerciseRecordConfigEvent recordConfigEvent =
                (ExerciseRecordConfigEvent) exerciseEcgData.getEventList().getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);

        // add items common to the whole exercise
        final DicomElement acquisitionContextSequence = dicomData.getRoot()
                .putSequence(Tag.AcquisitionContextSequence);

        // leadconfiguration
        addCode(
            EAcquisition.LEAD_SYSTEM,
            ELeadSystem.fromLeadConfiguration(exerciseEcgData.getLeadConfig()),
            acquisitionContextSequence);

        // The pacemaker code is added only for EPacemaker.Yes; any other value writes nothing.
        if (exerciseEcgData.getRecording().getPacemaker() == EPacemaker.Yes)
        {
            addCode(EAcquisition.PACEMAKER, EAcquisition.IN_PROGRESS, acquisitionContextSequence);
        }

        // exercise NIBP systole/diastole resting
        addNumeric(
                EAcquisition.SYS_BP,
                EDicomUnit.MILLIMETER_OF_MERCURY,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_BPSYS_REST),
                acquisitionContextSequence);

        addNumeric(
                EAcquisition.DIA_BP,
                EDicomUnit.MILLIMETER_OF_MERCURY,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_BPDIA_REST),
                acquisitionContextSequence);

        // Medications are written as one comma-terminated text, e.g. "A,B," for two medicines; a
        // null or empty list adds nothing.
        if (exerciseEcgData.getRecording().getMedications() != null &&
                !exerciseEcgData.getRecording().getMedications().isEmpty())
        {
            final StringBuilder stringBuilder = new StringBuilder();
            for (final Medication medicine : exerciseEcgData.getRecording().getMedications())
            {
                stringBuilder.append(medicine.getMedicine()).append(',');
            }
            addText(stringBuilder.toString(), EAcquisition.MEDICATION, acquisitionContextSequence);
        }

        // Resting and target heart rate come from the whole-recording measurement map, in beats
        // per minute.
        addNumeric(
                EAcquisition.RESTING_HR,
                EDicomUnit.HEARTBEAT_PER_MIN,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_HR_REST),
                acquisitionContextSequence);

        addNumeric(
                EAcquisition.TARGET_HR,
                EDicomUnit.HEARTBEAT_PER_MIN,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_HR_PRESET),
                acquisitionContextSequence);

        // max power / peak workload
        switch (recordConfigEvent.getExerciseType())
        {
            case Bicycle:
                addNumeric(
                        EAcquisition.MAX_POWER_ACHIEVED,
                        EDicomUnit.WATT,
                        exerciseEcgData.getMeasurementMap().get(ENumericSignal.ERGO_LOAD_MAX),
                        acquisitionContextSequence);
                break;

            case Treadmill:
                addNumericDecimal(
                        EAcquisition.PEAK_ACTIVITY_WORKLOAD,
                        EDicomUnit.METS,
                        exerciseEcgData.getMeasurementMap().get(ENumericSignal.ERGO_METS_MAX_INT),
                        acquisitionContextSequence);
                break;

            default:
                break;
        }

        // exercise NIBP systole/diastole max
        addNumeric(
                EAcquisition.MAX_SYS_BP,
                EDicomUnit.MILLIMETER_OF_MERCURY,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_BPSYS_MAX),
                acquisitionContextSequence);

        // Maximum systolic and diastolic pressure close the whole-exercise items and are read from
        // the recording's measurement map, like the resting values.
        addNumeric(
                EAcquisition.MAX_DIA_BP,
                EDicomUnit.MILLIMETER_OF_MERCURY,
                exerciseEcgData.getMeasurementMap().get(ENumericSignal.EXER_BPDIA_MAX),
                acquisitionContextSequence);

        return dicomData;
    }

    /**
     * Builds the acquisition context for one exercise step. stepIndex picks the start and end
     * subrecord events at the same position in their lists, so those lists must be paired in
     * order. The step window runs from the start event's timestamp to the end event's timestamp.
     * Event values are used only when they fall inside this window, while load values come from
     * the given exerciseStep.
     */
    public DicomData attachStepDataToDicomObject(DicomData dicomData, RecordingData recordingData,
            ExerciseStep exerciseStep, final int stepIndex)
    {
        final ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;

        // retrieve related record config and subrecord config
        final ExerciseRecordConfigEvent recordConfigEvent =
                (ExerciseRecordConfigEvent) exerciseEcgData.getEventList().getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);

        // Both subrecord events are looked up before the sequence is created, so a failing lookup
        // stops the method before anything is added to the root.
        final StartExerciseSubrecordEvent subrecordConfigEventStart =
                (StartExerciseSubrecordEvent) exerciseEcgData.getEventList().getEvents(EEventType.START_SUBRECORD).get(stepIndex);

        final EndSubrecordEvent subrecordConfigEventEnd =
                (EndSubrecordEvent) exerciseEcgData.getEventList().getEvents(EEventType.END_SUBRECORD).get(stepIndex);


        // add items common to the whole exercise
        final DicomElement acquisitionContextSequence = dicomData.getRoot()
                .putSequence(Tag.AcquisitionContextSequence);

        // leadconfiguration
        addCode(
                EAcquisition.LEAD_SYSTEM,
                ELeadSystem.fromLeadConfiguration(exerciseEcgData.getLeadConfig()),
                acquisitionContextSequence);

        // Each step object gets its own sequence, repeating the lead system and pacemaker items
        // that are also written for the whole exercise.
        if (exerciseEcgData.getRecording().getPacemaker() == EPacemaker.Yes)
        {
            addCode(EAcquisition.PACEMAKER, EAcquisition.IN_PROGRESS, acquisitionContextSequence);
        }

        // get most current diastole/systole value
        boolean hasDeviceNIBP = false;
        boolean hasManualNIBP = false;
        // getPreviousEvent is asked for the device reading before the step end. The reading counts
        // only if its timestamp is strictly later than the step start, so a reading stamped
        // exactly at the start is ignored.
        NIBPEvent deviceNIBP = (NIBPEvent) exerciseEcgData.getEventList().getPreviousEvent(EEventType.DEVICE_NIBP, subrecordConfigEventEnd.getTimestamp());
        if (deviceNIBP != null && deviceNIBP.getTimestamp() > subrecordConfigEventStart.getTimestamp())
        {
            hasDeviceNIBP = true;
        }

        // The manual reading uses the same window test as the device reading.
        NIBPEvent manualNIBP = (NIBPEvent) exerciseEcgData.getEventList().getPreviousEvent(EEventType.MANUAL_NIBP, subrecordConfigEventEnd.getTimestamp());
        if (manualNIBP != null && manualNIBP.getTimestamp() > subrecordConfigEventStart.getTimestamp())
        {
            hasManualNIBP = true;
        }

        // When both readings are inside the window, the later one wins, and on equal timestamps
        // the manual reading is used. Example: window 60000 to 180000, device at 150000 and manual
        // at 170000 writes the manual values. When neither reading is inside, no blood pressure
        // item is written.
        if (hasManualNIBP && hasDeviceNIBP)
        {
            // select the NIBP with the most current timestamp
            if (deviceNIBP.getTimestamp() > manualNIBP.getTimestamp())
            {
                addNumeric(
                        EAcquisition.DIA_BP,
                        EDicomUnit.MILLIMETER_OF_MERCURY,
                        deviceNIBP.getDiastolic(),
                        acquisitionContextSequence);

                addNumeric(
                        EAcquisition.SYS_BP,
                        EDicomUnit.MILLIMETER_OF_MERCURY,
                        deviceNIBP.getSystolic(),
                        acquisitionContextSequence);
            }
            else
            {
                addNumeric(
                        EAcquisition.DIA_BP,
                        EDicomUnit.MILLIMETER_OF_MERCURY,
                        manualNIBP.getDiastolic(),
                        acquisitionContextSequence);

                addNumeric(
                        EAcquisition.SYS_BP,
                        EDicomUnit.MILLIMETER_OF_MERCURY,
                        manualNIBP.getSystolic(),
                        acquisitionContextSequence);
            }
        }
        else if (hasManualNIBP)
        {
            addNumeric(
                    EAcquisition.DIA_BP,
                    EDicomUnit.MILLIMETER_OF_MERCURY,
                    manualNIBP.getDiastolic(),
                    acquisitionContextSequence);

            addNumeric(
                    EAcquisition.SYS_BP,
                    EDicomUnit.MILLIMETER_OF_MERCURY,
                    manualNIBP.getSystolic(),
                    acquisitionContextSequence);
        }
        else if (hasDeviceNIBP)
        {
            addNumeric(
                    EAcquisition.DIA_BP,
                    EDicomUnit.MILLIMETER_OF_MERCURY,
                    deviceNIBP.getDiastolic(),
                    acquisitionContextSequence);

            addNumeric(
                    EAcquisition.SYS_BP,
                    EDicomUnit.MILLIMETER_OF_MERCURY,
                    deviceNIBP.getSystolic(),
                    acquisitionContextSequence);
        }

        // A Borg rating inside the step window is written as an int, dropping any fraction.
        BorgEvent borg = (BorgEvent) exerciseEcgData.getEventList().getPreviousEvent(EEventType.BORG, subrecordConfigEventEnd.getTimestamp());
        if (borg != null && borg.getTimestamp() > subrecordConfigEventStart.getTimestamp())
        {
            addNumeric(
                    EAcquisition.BORG,
                    EDicomUnit.RANGE,
                    (int) borg.getBorgLevel(),
                    acquisitionContextSequence);
        }

        // The stored lactate value is divided by 100 and formatted with the pattern "0.0"; e.g.
        // 245 becomes 2.45 before it is formatted to one decimal place.
        LactateEvent lactateEvent = (LactateEvent) exerciseEcgData.getEventList().getPreviousEvent(EEventType.LACTATE, subrecordConfigEventEnd.getTimestamp());
        if (lactateEvent != null && lactateEvent.getTimestamp() > subrecordConfigEventStart.getTimestamp())
        {
            addNumeric(
                    EAcquisition.LACTATE,
                    EDicomUnit._1_100_MMOL_LITER,
                    DicomHelper.formatDecimal(lactateEvent.getLactateMeasurement() / 100.0, "0.0"),
                    acquisitionContextSequence);
        }

        // Blood oxygen, like the load values below, comes from the step's own measurement map
        // rather than the recording's.
        addNumericDecimal(
                EAcquisition.BLOOD_OXYGEN,
                EDicomUnit.PERCENT,
                exerciseStep.getMeasurementMap().get(ENumericSignal.SPO2_1),
                acquisitionContextSequence);

        // generic subrecord data
        final EDicomProcedurePhase procedurePhase = EDicomProcedurePhase.fromStepType(subrecordConfigEventStart.getStepType());

        // The procedure phase is derived from the start event's step type, and it also decides
        // below whether patient orientation is written.
        addCode(
                EAcquisition.PROCEDURE_PHASE,
                procedurePhase,
                acquisitionContextSequence);

        if (procedurePhase == EDicomProcedurePhase.RestingState)
        {
            // only for resting step, fill in patient orientation
            addCode(
                    EAcquisition.PATIENT_ORIENTATION,
                    EDicomPatientOrientation.fromStepType(subrecordConfigEventStart.getStepType()),
                    acquisitionContextSequence);
        }

        // Step type indices of zero or below are reported as stage 1; e.g. index 0 gives 1, and
        // index 3 gives 3.
        addNumeric(
                EAcquisition.PROTOCOL_STAGE,
                EDicomUnit.STAGE,
                subrecordConfigEventStart.getStepTypeIndex() > 0 ? subrecordConfigEventStart.getStepTypeIndex() : 1,
                acquisitionContextSequence);

        // Timestamps are in milliseconds, and the integer division truncates, so a step from 60000
        // to 185500 gives 125 seconds.
        addNumeric(
                EAcquisition.STEP_DURATION,
                EDicomUnit.SECOND,
                (subrecordConfigEventEnd.getTimestamp() - subrecordConfigEventStart.getTimestamp()) / 1000,
                acquisitionContextSequence);

        // Step time is the start timestamp in whole seconds, e.g. 60000 gives 60.
        addNumeric(
                EAcquisition.STEP_TIME,
                EDicomUnit.SECOND,
                subrecordConfigEventStart.getTimestamp() / 1000,
                acquisitionContextSequence);

        // exercise type specific subrecord data
        switch (recordConfigEvent.getExerciseType())
        {
            // Bicycle steps add ergometer power in watts, treadmill steps add speed, gradient in
            // percent and METs workload, and other exercise types add none of these.
            case Bicycle:
                addNumeric(
                        EAcquisition.ERGOMETER_POWER,
                        EDicomUnit.WATT,
                        exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_LOAD),
                        acquisitionContextSequence);
                break;

            case Treadmill:
                // Speed and METs go through addNumericDecimal, while gradient uses addNumeric,
                // like bicycle power.
                addNumericDecimal(
                        EAcquisition.TREADMILL_SPEED,
                        EDicomUnit.KILOMETER_PER_HOUR,
                        exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_SPEED),
                        acquisitionContextSequence);
                addNumeric(
                        EAcquisition.TREADMILL_GRADIENT,
                        EDicomUnit.PERCENT,
                        exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_ELEVATION),
                        acquisitionContextSequence);
                addNumericDecimal(
                        EAcquisition.ACTIVITY_WORKLOAD,
                        EDicomUnit.METS,
                        exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_METS),
                        acquisitionContextSequence);
                break;

            default:
                break;
        }

        // The step's EXER_VES_COUNT measurement is written as the VPC beats item for every
        // exercise type.
        addNumeric(
                EAcquisition.VPC_BEATS,
                EDicomUnit.BEATS,
                exerciseStep.getMeasurementMap().get(ENumericSignal.EXER_VES_COUNT),
                acquisitionContextSequence);

        return dicomData;
    }
}
