/*
 * Tests that the DICOM SOP builders turn SEMA-style recording data into DICOM data sets. Each test
 * first wraps a recording's data in a DicomContext with a SOP class and a character set, then
 * calls a builder's static build method and reads single tags from the roots it returns. General
 * ECG is checked for resting, resting-rhythm and exercise data, 12-lead ECG for resting data only,
 * then encapsulated PDF and the MPPS create/set pair. Recordings, samples and measurements come
 * from the static SemaTestData helpers, so the expected values such as the name "Muster^Anna" or
 * the QRS duration of 96 follow from them.
 */
package ch.schiller.ecg.fileformat.dicom;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.dicom.entity.EUIDSopClass;
import ch.schiller.ecg.fileformat.dicom.sop.SopEncapsulatedPdf;
import ch.schiller.ecg.fileformat.dicom.sop.SopGeneralECG;
import ch.schiller.ecg.fileformat.dicom.sop.SopMppsCreate;
import ch.schiller.ecg.fileformat.dicom.sop.SopMppsSet;
import ch.schiller.ecg.fileformat.dicom.sop.SopTwelveLeadECG;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.PdfFileData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static ch.schiller.ecg.fileformat.sema.SemaTestData.average;
import static ch.schiller.ecg.fileformat.sema.SemaTestData.ecg;
import static ch.schiller.ecg.fileformat.sema.SemaTestData.measurements;
import static ch.schiller.ecg.fileformat.sema.SemaTestData.recording;
import static org.junit.jupiter.api.Assertions.*;

/** The SOP builds as a program calls them: a context around a recording, then the data sets. */
class DicomSopTest {

    /**
     * DICOM's Specific Character Set term for UTF-8, passed to every context these tests build.
     */
    private static final String CHARSET = "ISO_IR 192";

    /**
     * JUnit creates this directory for each test and deletes it afterwards; only the PDF test
     * writes into it.
     */
    @TempDir
    Path dir;

    /**
     * Must run after the data object exists, because the recording it attaches is built for that
     * object's own recording type. With anonymous set to false, the builders should write patient
     * data, which the "Muster^Anna" assertions depend on. It returns the same object so it can
     * wrap a constructor result inline.
     */
    private static <T extends RecordingData> T withRecording(T data) {
        data.setRecording(recording(data.getRecordingType()));
        data.setAnonymous(false);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        return data;
    }

    /**
     * Gives a resting ECG with rhythm, average beat and measurements, which the 12-lead builder
     * needs; the expected rhythm length of 5000 per lead is 500 Hz times the 10 passed to ecg.
     */
    private static RestingEcgData restingEcg() {
        final RestingEcgData data = new RestingEcgData();
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        data.setAverageSampleList(average(SamplingFrequency._500HZ));
        data.setMeasurementMap(measurements());
        return withRecording(data);
    }

    /** Concept meanings of the acquisition context items. */
    private static List<String> contextConcepts(DicomObject dataSet) {
        final List<String> concepts = new ArrayList<>();
        final DicomElement context = dataSet.get(Tag.AcquisitionContextSequence);
        for (int i = 0; i < context.countItems(); i++) {
            final DicomObject item = context.getDicomObject(i);
            // String concatenation turns a missing numeric value into the text "null", so coded
            // items, which carry no numeric value, show up as "Lead System=null" and similar.
            concepts.add(item.get(Tag.ConceptNameCodeSequence).getDicomObject(0).getString(0x00080104) + "=" + item.getString(Tag.NumericValue));
        }
        return concepts;
    }

    /**
     * Code value and coding scheme designator in the given code sequence (concept name or concept
     * code) of the acquisition context item whose concept name has that meaning.
     */
    private static String contextCode(DicomObject dataSet, String meaning, int codeSequence) {
        final DicomElement context = dataSet.get(Tag.AcquisitionContextSequence);
        for (int i = 0; i < context.countItems(); i++) {
            final DicomObject item = context.getDicomObject(i);
            // Only the first item whose meaning matches is used. Null is returned when no item
            // matches, and the assertEquals calls then fail with that null.
            if (meaning.equals(item.get(Tag.ConceptNameCodeSequence).getDicomObject(0).getString(0x00080104))) {
                final DicomObject code = item.get(codeSequence).getDicomObject(0);
                // The result joins code value and designator with "^", for example "122704^DCM".
                return code.getString(0x00080100) + "^" + code.getString(0x00080102);
            }
        }
        return null;
    }

    @Test
    void generalEcgOfRestingEcgAndRestingRhythm() throws Exception {
        final RestingEcgData resting = restingEcg();
        resting.getRecording().getVisit().getPatient().setGender(EGender.Female);
        // The expected "1.75" and "72.5" further down are these stored values divided by 10000:
        // 17500 / 10000 and 725000 / 10000.
        resting.getRecording().setHeight(17500);
        resting.getRecording().setWeight(725000);
        final DicomData data = SopGeneralECG.build(new DicomContext(resting, EUIDSopClass.WFGeneralECG, CHARSET, false));

        // A resting ECG yields a single data set, while an exercise ECG yields one data set per
        // step plus one for the rhythm.
        assertEquals(1, data.getRoots().size());
        final DicomObject root = data.getRoot();
        assertEquals(EUIDSopClass.WFGeneralECG.getUid(), root.getString(Tag.SOPClassUID));
        // The file meta group must name explicit VR little endian, and its 0x00020003 must repeat
        // the data set's SOP instance UID.
        assertEquals(UID.ExplicitVRLittleEndian, root.getString(0x00020010));
        assertEquals(root.getString(Tag.SOPInstanceUID), root.getString(0x00020003));
        assertEquals("Muster^Anna", root.getString(Tag.PatientName));
        assertEquals("F", root.getString(Tag.PatientSex));
        assertEquals("1.75", root.getString(Tag.PatientSize));
        assertEquals("72.5", root.getString(Tag.PatientWeight));
        assertNotNull(root.getString(Tag.StudyInstanceUID));
        assertEquals("ECG", root.getString(Tag.Modality));
        assertNotNull(root.getString(Tag.Manufacturer));

        // rhythm and average beat, every lead's samples multiplexed
        final DicomElement waveforms = root.get(Tag.WaveformSequence);
        // Item 0 is the rhythm and item 1 is the average beat. Samples are stored multiplexed, so
        // the shorts array holds 12 leads times 5000 samples.
        assertEquals(2, waveforms.countItems());
        final DicomObject rhythm = waveforms.getDicomObject(0);
        assertEquals("12", rhythm.getString(0x003A0005));
        assertEquals("5000", rhythm.getString(0x003A0010));
        assertEquals(12 * 5000, rhythm.getShorts(0x54001010).length);
        assertEquals(12, rhythm.get(0x003A0200).countItems());

        // the recording's QRS duration of 96 ms among the annotations
        final DicomElement annotations = root.get(Tag.WaveformAnnotationSequence);
        // Annotation items can lack a concept name sequence, hence the null check. The
        // OR-assignment keeps the flag true once any item matches both the meaning and the value
        // 96.
        boolean qrs = false;
        for (int i = 0; i < annotations.countItems(); i++) {
            final DicomObject item = annotations.getDicomObject(i);
            final DicomElement name = item.get(Tag.ConceptNameCodeSequence);
            qrs |= name != null && "QRS Duration".equals(name.getDicomObject(0).getString(0x00080104))
                    && "96".equals(item.getString(Tag.NumericValue));
        }
        assertTrue(qrs);
        assertTrue(contextConcepts(root).contains("Lead System=null"));

        // A rhythm-only recording has no average beat or measurements; only the patient name and
        // the rhythm length are checked for it.
        final RestingRhythmEcgData restingRhythm = new RestingRhythmEcgData();
        restingRhythm.setEventList(new MutableEventList());
        restingRhythm.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        final DicomObject rhythmRoot = SopGeneralECG.build(new DicomContext(withRecording(restingRhythm), EUIDSopClass.WFGeneralECG, CHARSET, false)).getRoot();
        assertEquals("Muster^Anna", rhythmRoot.getString(Tag.PatientName));
        assertEquals(12 * 5000, rhythmRoot.get(Tag.WaveformSequence).getDicomObject(0).getShorts(0x54001010).length);
    }

    @Test
    void generalEcgOfExerciseEcgHasOneDataSetPerStepAndTheRhythm() throws Exception {
        // Steps run 0–60000 (supine), 60000–180000 (work) and 180000–240000 (recover), with a Borg
        // rating of 13 inside the work step. Each step is bounded by a start and an end subrecord
        // event carrying the same step number.
        final ExerciseEcgData exercise = new ExerciseEcgData();
        final IMutableEventList events = new MutableEventList();
        events.add(new ExerciseRecordConfigEvent(0, (short) 60, EExerciseType.Bicycle, "WHO"));
        events.add(new StartExerciseSubrecordEvent(0, (short) 1, EExerciseStepType.Supine));
        events.add(new EndSubrecordEvent(60000, (short) 1));
        events.add(new StartExerciseSubrecordEvent(60000, (short) 2, EExerciseStepType.Work, 1));
        events.add(new BorgEvent(90000, (short) 13, "somewhat hard"));
        events.add(new EndSubrecordEvent(180000, (short) 2));
        events.add(new StartExerciseSubrecordEvent(180000, (short) 3, EExerciseStepType.Recover, 1));
        events.add(new EndSubrecordEvent(240000, (short) 3));
        exercise.setEventList(events);
        exercise.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        exercise.setMeasurementMap(measurements());
        // The step map keys equal the step start times of the events, which is how a step is
        // expected to line up with its events.
        final TreeMap<Integer, ExerciseStep> steps = new TreeMap<>();
        for (int key : new int[] {0, 60000, 180000}) {
            final ExerciseStep step = new ExerciseStep(null, average(SamplingFrequency._500HZ));
            final MutableMeasurementSet stepMeasurements = new MutableMeasurementSet();
            // The supine step gets load 0 and the two later steps get 75, the value that the work
            // step's "Ergometer power=75" comes from.
            stepMeasurements.put(new Measurement(ENumericSignal.ERGO_LOAD, EResolution.NONE, key == 0 ? 0 : 75));
            step.setMeasurementMap(stepMeasurements.cloneReadOnly());
            steps.put(key, step);
        }
        exercise.setStepMap(steps);
        withRecording(exercise);

        final List<DicomObject> dataSets = SopGeneralECG.build(new DicomContext(exercise, EUIDSopClass.WFGeneralECG, CHARSET, false)).getRoots();

        // Three step data sets plus the rhythm data set, in step order with the rhythm last.
        assertEquals(4, dataSets.size());
        final List<String> supine = contextConcepts(dataSets.get(0));
        assertTrue(supine.contains("Protocol Stage=1"), supine::toString);
        assertTrue(supine.contains("Patient Orientation=null"), supine::toString);
        final List<String> work = contextConcepts(dataSets.get(1));
        assertTrue(work.contains("Rating of Perceived Exertion=13"), work::toString);
        assertTrue(work.contains("Ergometer power=75"), work::toString);
        // 120 is the work step's span, 180000 − 60000 = 120000, divided by 1000.
        assertTrue(work.contains("Stage duration=120"), work::toString);
        // PS3.16 codes where the standard has one, a local code under a 99 designator otherwise
        assertEquals("122704^DCM", contextCode(dataSets.get(1), "Ergometer power", Tag.ConceptNameCodeSequence));
        assertEquals("252131008^SCT", contextCode(dataSets.get(1), "Time from start of test", Tag.ConceptNameCodeSequence));
        assertEquals("STAGE_DURATION^99LOCAL", contextCode(dataSets.get(1), "Stage duration", Tag.ConceptNameCodeSequence));
        // the patient state of a work step and of a recovery step (CID 3207)
        assertEquals("F-05019^SRT", contextCode(dataSets.get(1), "Patient State", 0x0040A168));
        // 0x0040A168 is passed as the concept code sequence that contextCode reads, so the work
        // step and the recovery step must carry different patient state codes.
        assertEquals("F-05018^SRT", contextCode(dataSets.get(2), "Patient State", 0x0040A168));
        // The step data sets share series 1 and the rhythm data set is series 2; every data set
        // still gets its own SOP instance UID.
        assertEquals("1", dataSets.get(0).getString(Tag.SeriesNumber));
        assertEquals("2", dataSets.get(3).getString(Tag.SeriesNumber));
        assertNotEquals(dataSets.get(0).getString(Tag.SOPInstanceUID), dataSets.get(1).getString(Tag.SOPInstanceUID));
        // the rhythm data set holds the whole recording
        assertEquals(12 * 5000, dataSets.get(3).get(Tag.WaveformSequence).getDicomObject(0).getShorts(0x54001010).length);
    }

    @Test
    void twelveLeadEcgOfRestingEcgOnly() throws Exception {
        // The same resting data that the General ECG test used must also fit the 12-lead SOP
        // class.
        final DicomObject root = SopTwelveLeadECG.build(new DicomContext(restingEcg(), EUIDSopClass.WF12LeadECG, CHARSET, false)).getRoot();
        assertEquals(EUIDSopClass.WF12LeadECG.getUid(), root.getString(0x00020002));
        assertEquals(2, root.get(Tag.WaveformSequence).countItems());

        final RestingRhythmEcgData rhythm = new RestingRhythmEcgData();
        rhythm.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        final DicomContext context = new DicomContext(withRecording(rhythm), EUIDSopClass.WF12LeadECG, CHARSET, false);
        // Resting rhythm data has no average beat and is refused when build is called, with the
        // recording type named in the message.
        final IllegalStateException refused = assertThrows(IllegalStateException.class, () -> SopTwelveLeadECG.build(context));
        assertTrue(refused.getMessage().contains("RestingRhythm"));
    }

    @Test
    void encapsulatedPdf() throws Exception {
        // The PDF bytes are written to a real file, because PdfFileData takes a path; the
        // encapsulated document must come back byte for byte.
        final Path pdf = dir.resolve("report.pdf");
        final byte[] content = "%PDF-1.4 report".getBytes();
        Files.write(pdf, content);
        final PdfFileData data = new PdfFileData(pdf);
        data.setRecording(recording(ERecordingType.RestingECG));

        final DicomObject root = SopEncapsulatedPdf.build(new DicomContext(data, EUIDSopClass.EncapsulatedPdf, CHARSET, false)).getRoot();

        assertArrayEquals(content, root.getBytes(Tag.EncapsulatedDocument));
        assertEquals("application/pdf", root.getString(Tag.MIMETypeOfEncapsulatedDocument));
        assertEquals(EUIDSopClass.EncapsulatedPdf.getUid(), root.getString(Tag.SOPClassUID));
        assertEquals("Muster^Anna", root.getString(Tag.PatientName));
    }

    @Test
    void mppsCreateAndSet() throws Exception {
        // Create, set and the General ECG build all share one context, which is what lets the set
        // message reference the object that was built.
        final DicomContext context = new DicomContext(restingEcg(), EUIDSopClass.WFGeneralECG, CHARSET, false);

        final DicomObject create = SopMppsCreate.build(context).getRoot();
        // The MPPS SOP class UID in the meta group and status IN PROGRESS mark the N-CREATE
        // content. It holds one scheduled step and, at this point, an empty list of referenced
        // objects.
        assertEquals("1.2.840.10008.3.1.2.3.3", create.getString(0x00020002));
        assertEquals("IN PROGRESS", create.getString(Tag.PerformedProcedureStepStatus));
        assertEquals("Muster^Anna", create.getString(Tag.PatientName));
        assertEquals(1, create.get(Tag.ScheduledStepAttributesSequence).countItems());
        assertEquals(0, create.get(Tag.PerformedSeriesSequence).getDicomObject(0).get(Tag.ReferencedImageSequence).countItems());

        // The set message carries COMPLETED and an end date but no patient name, and it reuses the
        // create message's 0x00020003.
        final DicomObject set = SopMppsSet.build(context).getRoot();
        assertEquals("COMPLETED", set.getString(Tag.PerformedProcedureStepStatus));
        assertNotNull(set.getString(Tag.PerformedProcedureStepEndDate));
        assertNull(set.get(Tag.PatientName));
        assertEquals(create.getString(0x00020003), set.getString(0x00020003));
        // the built General ECG object, series 1 object 1, is referenced
        final DicomObject built = SopGeneralECG.build(context).getRoot();
        final DicomObject referenced = set.get(Tag.PerformedSeriesSequence).getDicomObject(0).get(Tag.ReferencedImageSequence).getDicomObject(0);
        assertEquals(built.getString(Tag.SOPClassUID), referenced.getString(Tag.ReferencedSOPClassUID));
        assertEquals(built.getString(Tag.SOPInstanceUID), referenced.getString(Tag.ReferencedSOPInstanceUID));
    }
}
