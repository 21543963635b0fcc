/*
 * Fills the Waveform Annotation Sequence of one root. attachDataToDicomObject serves the rhythm
 * root and writes the optional interpretation text, the whole recording's global measurements and
 * the abort-criteria text. attachStepDataToDicomObject serves a step root and writes a stage text
 * block, the step's global measurements, markers from the step's average beat, pacemaker triggers
 * from its rhythm samples and per-lead measurements. Every item carries an annotation group number
 * from the constants. Global, median and lead items reference multiplex group 2, while pacemaker
 * triggers reference group 1.
 */
package ch.schiller.ecg.fileformat.dicom.module.stress;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomGlobalMeasurement;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomLeadMeasurement;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomMarker;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.event.AbortCriteriaEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;
import ch.schiller.ecg.utils.IntegerList;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class WaveformAnnotationModule_STRESS implements IModule {

    /**
     * These values go into AnnotationGroupNumber; the stage text block of a step reuses group 0
     * although it holds no interpretation.
     */
    public static final int GROUP_ID_INTERPRETATION = 0;
    public static final int GROUP_ID_GLOBAL_MEASUREMENT = 1;
    public static final int GROUP_ID_MEDIAN_MARKER = 2;
    public static final int GROUP_ID_RHYTHM_MARKER = 3;
    public static final int GROUP_ID_LEAD_MEASUREMENT = 4;
    public static final int GROUP_ID_ABORT_CRITERIA = 10;

    /**
     * Only the rhythm-root method consults this flag; the step method never writes interpretation
     * text.
     */
    private final boolean interpretationHidden;

    public WaveformAnnotationModule_STRESS(boolean interpretationHidden) {
        this.interpretationHidden = interpretationHidden;
    }


    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;

        // Sequence of Waveform Annotations
        DicomElement waveAnnSequence = dicomData.getRoot().putSequence(Tag.WaveformAnnotationSequence);

        // Text blocks
        if(!interpretationHidden) {
            // Only the latest interpretation is written, and only when its text is not empty.
            Interpretation latestInterpretation = exerciseEcgData.getRecording().getLatestInterpretation();
            if (latestInterpretation != null && !latestInterpretation.isInterpretationTextEmpty()) {
                DicomHelper.createTextblock(waveAnnSequence, GROUP_ID_INTERPRETATION, latestInterpretation.getDocument().getText());
            }
        }

        // Global Measurements
        for (EDicomGlobalMeasurement dicomGlobalMeasurement : EDicomGlobalMeasurement.values()) {
            // Signals are tried in their listed order and only the first one with a measurement is
            // written, so each global measurement kind yields at most one item.
            for (ISignal signal : dicomGlobalMeasurement.getSignals()) {
                Measurement measurement = exerciseEcgData.getMeasurementMap().get(signal);

                if (measurement != null) {
                    createGlobalMeasurement(waveAnnSequence, dicomGlobalMeasurement, measurement);
                    break;
                }
            }
        }

        // Abort criteria string
        AbortCriteriaEvent abortCriteriaEvent = (AbortCriteriaEvent) exerciseEcgData.getEventList().getSingleEvent(EEventType.ABORT_CRITERIA);
        // An absent event or a blank description writes nothing for group 10.
        if(abortCriteriaEvent != null && Strings.isNotBlank(abortCriteriaEvent.getDescription())) {
            TextBlockDocument criteriaDocument = new TextBlockDocument();
            criteriaDocument.setText(abortCriteriaEvent.getDescription());

            // Store it as text block (using the plain text, no markup)
            DicomHelper.createTextblock(waveAnnSequence, GROUP_ID_ABORT_CRITERIA, criteriaDocument.getPlainText());
        }

        return dicomData;
    }

    /**
     * stepIndex selects the matching START_SUBRECORD event, so there must be at least stepIndex+1
     * such events in step order; the exercise type comes from the EXERCISE_RECORD_CONFIG event,
     * which must be present.
     */
    public DicomData attachStepDataToDicomObject(DicomData dicomData, RecordingData recordingData, ExerciseStep exerciseStep, int stepIndex) {
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;

        // Sequence of Waveform Annotations
        DicomElement waveAnnSequence = dicomData.getRoot().putSequence(Tag.WaveformAnnotationSequence);

        // Text block containing stage name, start load and timestamp
        ExerciseRecordConfigEvent exerciseRecordConfigEvent = (ExerciseRecordConfigEvent) exerciseEcgData.getEventList().getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);
        StartExerciseSubrecordEvent startExerciseSubrecordEvent = (StartExerciseSubrecordEvent) exerciseEcgData.getEventList()
                .getEvents(EEventType.START_SUBRECORD).get(stepIndex);

        List<String> textblock = new ArrayList<>();
        // The first line is the step type name, with the type index appended only when it is above
        // 0, so index 2 gives the name followed by "2" and index 0 gives the name alone.
        textblock.add(startExerciseSubrecordEvent.getStepType().name() +
                (startExerciseSubrecordEvent.getStepTypeIndex() > 0 ? startExerciseSubrecordEvent.getStepTypeIndex() : ""));
        // Only bicycle and treadmill add a load line; other exercise types go straight to the
        // timestamp line.
        switch (exerciseRecordConfigEvent.getExerciseType()) {
            case Bicycle:
                Measurement measurementLoad = exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_LOAD);
                if(measurementLoad != null) {
                    // The stored integer is unscaled by the negated order of magnitude and then
                    // rounded half-up to one decimal, so a value of 1255 with order -2 becomes
                    // 12.55 and then "12.6 W".
                    String load = BigDecimal.valueOf(measurementLoad.getValue(), -measurementLoad.getFactor().orderOfMagnitudeAsInt())
                            .setScale(1, RoundingMode.HALF_UP).toPlainString();
                    textblock.add(load + " W");
                }
                break;
            case Treadmill:
                Measurement measurementMets = exerciseStep.getMeasurementMap().get(ENumericSignal.ERGO_METS);
                if(measurementMets != null) {
                    String mets = BigDecimal.valueOf(measurementMets.getValue(), -measurementMets.getFactor().orderOfMagnitudeAsInt())
                            .setScale(1, RoundingMode.HALF_UP).toPlainString();
                    textblock.add(mets + " METs");
                }
                break;
        }
        textblock.add(DateTimeHelper.getFormattedTimestamp(startExerciseSubrecordEvent.getTimestamp()));
        // All collected lines (stage name, optional load or METs, timestamp) form a single text
        // block.
        DicomHelper.createTextblock(waveAnnSequence, GROUP_ID_INTERPRETATION, textblock);

        // Global Measurements
        for (EDicomGlobalMeasurement dicomGlobalMeasurement : EDicomGlobalMeasurement.values()) {
            for (ISignal signal : dicomGlobalMeasurement.getSignals()) {
                Measurement measurement = exerciseStep.getMeasurementMap().get(signal);

                if (measurement != null) {
                    createGlobalMeasurement(waveAnnSequence, dicomGlobalMeasurement, measurement);
                    break;
                }
            }
        }

        // Each marker found on the average beat becomes its own POINT item, and positions are
        // 1-based, so a QRS onset at sample 0 is written as 1.
        IImmutableSampleList2D immutableSampleList2D = exerciseStep.getAverageSampleList();
        if(immutableSampleList2D != null) {
            for (int sample = 0; sample < immutableSampleList2D.getSampleCount(); sample++) {
                if(immutableSampleList2D.isMarkerSet(sample, EMarker.P_ONSET)) {
                    createMedianMarkers(waveAnnSequence, EDicomMarker.P_ONSET, new int[] { sample + 1 });
                }
                if(immutableSampleList2D.isMarkerSet(sample, EMarker.P_OFFSET)) {
                    createMedianMarkers(waveAnnSequence, EDicomMarker.P_OFFSET, new int[] { sample + 1 });
                }
                if(immutableSampleList2D.isMarkerSet(sample, EMarker.QRS_ONSET)) {
                    createMedianMarkers(waveAnnSequence, EDicomMarker.QRS_ONSET, new int[] { sample + 1 });
                }
                if(immutableSampleList2D.isMarkerSet(sample, EMarker.QRS_OFFSET)) {
                    createMedianMarkers(waveAnnSequence, EDicomMarker.QRS_OFFSET, new int[] { sample + 1 });
                }
                if(immutableSampleList2D.isMarkerSet(sample, EMarker.T_OFFSET)) {
                    createMedianMarkers(waveAnnSequence, EDicomMarker.T_OFFSET, new int[] { sample + 1 });
                }
            }
        }

        // All pacemaker triggers of the step's rhythm samples go into one MULTIPOINT item with
        // 1-based positions; when there are none, no item is written.
        if(exerciseStep.getRhythmSampleList() != null) {
            IntegerList pmTriggers = new IntegerList();
            for (int sampleIdx = 0; sampleIdx < exerciseStep.getRhythmSampleList().getSampleCount(); sampleIdx++) {
                if(exerciseStep.getRhythmSampleList().isMarkerSet(sampleIdx, EMarker.PM_TRIGGER)) {
                    pmTriggers.add(sampleIdx+1);
                }
            }

            if(pmTriggers.size() > 0) {
                createRhythmMarkers(waveAnnSequence, EDicomMarker.PACEMAKER_SPIKE, pmTriggers.toArray());
            }
        }

        // Lead measurements
        if (immutableSampleList2D != null) {
            // Only measurements that have a signal group, that map to a DICOM lead measurement,
            // and whose lead is found among the standard channels are written; a group at the
            // third channel gives the reference {2, 3}. Unlike global values, the value is written
            // without resolution conversion.
            List<ISignal> signalList = DicomHelper.getStandardChannels(immutableSampleList2D, recordingData.getLeadConfig());
            for (Measurement measNumber : exerciseStep.getMeasurementMap()) {
                if (measNumber.getSignalGroup() != null) {
                    ELeadMeasurement leadMeasurement = ELeadMeasurement.getLeadMeasurement(measNumber.getSignal());
                    EDicomLeadMeasurement dicomLeadMeasurement = EDicomLeadMeasurement.fromLeadMeasurement(leadMeasurement);
                    int leadIndex = getLeadIndex(signalList, measNumber.getSignalGroup());
                    if (dicomLeadMeasurement != null && leadIndex > 0) {
                        createLeadMeasurement(waveAnnSequence, dicomLeadMeasurement, new int[] { 2, leadIndex }, measNumber.getValue());
                    }
                }
            }
        }

        return dicomData;
    }

    /**
     * The measurement value is converted from its own resolution to the resolution of the DICOM
     * unit, and the int result is written as a decimal string.
     */
    private void createGlobalMeasurement(DicomElement sequence, EDicomGlobalMeasurement globalMeasurement, Measurement measurement) {
        DicomObject item = DicomHelper.createItem(sequence);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), globalMeasurement);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.MeasurementUnitsCodeSequence), globalMeasurement.getGlobalMeasurementUnit());
        // Convert the value to the resolution of the unit written to the file
        EResolution factorInFile = globalMeasurement.getGlobalMeasurementUnit().getFactor();
        int measurementValue = measurement.getFactor().convertToResolution(factorInFile,measurement.getValue());
        item.putString(Tag.NumericValue, null, String.valueOf(measurementValue));
        // The pair means multiplex group 2, channel 0, and in DICOM channel 0 refers to all
        // channels of that group.
        item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { 2, 0 });
        item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_GLOBAL_MEASUREMENT);
    }

    /**
     * The marker reference is one point on multiplex group 2; the guard skips null or empty
     * position arrays.
     */
    private static void createMedianMarkers(DicomElement sequence, EDicomMarker marker, int[] values) {
        if(values == null || values.length == 0) return;

        DicomObject item = DicomHelper.createItem(sequence);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), marker);
        item.putInts(Tag.ReferencedSamplePositions, null, values);
        item.putString(Tag.TemporalRangeType, null, "POINT");
        item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { 2, 0 });
        item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_MEDIAN_MARKER);
    }

    /**
     * The same item layout as median markers, but with MULTIPOINT positions on multiplex group 1
     * and group number 3.
     */
    private static void createRhythmMarkers(DicomElement sequence, EDicomMarker marker, int[] values) {
        if(values == null || values.length == 0) return;

        DicomObject item = DicomHelper.createItem(sequence);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), marker);
        item.putInts(Tag.ReferencedSamplePositions, null, values);
        item.putString(Tag.TemporalRangeType, null, "MULTIPOINT");
        item.putInts(Tag.ReferencedWaveformChannels, null, new int[] { 1, 0 });
        item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_RHYTHM_MARKER);
    }

    /**
     * Matches by identity and returns a 1-based position, or 0 when absent; for the list [I, II,
     * III] and lead II it returns 2.
     */
    private int getLeadIndex(List<ISignal> signalList, ISignal lead) {
        for (int index = 0; index < signalList.size(); index++) {
            if (signalList.get(index) == lead) {
                return index + 1;
            }
        }
        return 0;
    }

    private void createLeadMeasurement(DicomElement sequence, EDicomLeadMeasurement leadMeasurement, int[] referencedChannels, Integer value) {
        // A null value writes no item at all.
        if (value == null) return;

        DicomObject item = DicomHelper.createItem(sequence);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.ConceptNameCodeSequence), leadMeasurement);
        DicomHelper.createCodeSequenceMacro(item.putSequence(Tag.MeasurementUnitsCodeSequence), leadMeasurement.getLeadMeasurementUnit());
        item.putString(Tag.NumericValue, null, String.valueOf(value));
        item.putInts(Tag.ReferencedWaveformChannels, null, referencedChannels);
        item.putInt(Tag.AnnotationGroupNumber, null, GROUP_ID_LEAD_MEASUREMENT);
    }

}
