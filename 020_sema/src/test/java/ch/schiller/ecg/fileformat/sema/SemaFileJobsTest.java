/*
 * Tests the SEMA file jobs from end to end on real ZIP-based files in a temporary directory. Each
 * test writes a resting ECG with SemaFileWriter, changes or reads the file through SemaFile, the
 * loader, importer, exporter or the command-line tools, and then inspects the result by loading it
 * again or by listing its ZIP entries. The jobs covered are delta files with merge and anonymize,
 * weak and strong validation including manifest migration, the validator and rename tools, moving
 * report data out of a file and back, reference files, the streaming sample sink and the format
 * lookup in RecordingFileHelper.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.sema.recordingtype.SemaFile;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.ValidatorException;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.sema.tools.RenameSEMA3File;
import ch.schiller.ecg.fileformat.sema.tools.SemaFileValidator;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.Manifest;
import ch.schiller.ecg.fileformat.spi.model.ReferenceData;
import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static ch.schiller.ecg.fileformat.sema.SemaTestData.*;
import static org.junit.jupiter.api.Assertions.*;

class SemaFileJobsTest {

    /**
     * JUnit gives each test a fresh directory, so the fixed file names used in one test never
     * clash with another test.
     */
    @TempDir
    Path dir;

    /**
     * Builds a non-anonymous 12-lead resting ECG around the given rhythm, so a test can pass in a
     * rhythm with a changed state byte.
     */
    private RestingEcgData restingEcg(IImmutableSampleList2D rhythm) {
        final RestingEcgData data = new RestingEcgData();
        data.setRecording(recording(ERecordingType.RestingECG));
        data.setAnonymous(false);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setRhythmSampleList(rhythm);
        data.setAverageSampleList(average(SamplingFrequency._500HZ));
        data.setMeasurementMap(measurements());
        return data;
    }

    /**
     * Writes through the URI form that storeFile takes; the file name inside the temporary
     * directory also sets the entry names, as in "/missing.wave1".
     */
    private Path store(String name, RestingEcgData data) throws Exception {
        final Path file = dir.resolve(name);
        new SemaFileWriter().storeFile(file.toUri(), data);
        return file;
    }

    /**
     * Weak and strong validation strengths are chosen per call; strong validation is the only one
     * these tests show rejecting an unexpected state byte.
     */
    private static RestingEcgData load(Path file, EValidationStrength strength) throws Exception {
        return new SemaFileLoader(strength).loadFile(file.toUri(), RestingEcgData.class);
    }

    /**
     * Lists regular-file entry paths of the ZIP, sorted so two files can be compared as lists.
     * Try-with-resources closes the walk stream and then the ZIP file system, so the file can be
     * changed again right after.
     */
    private static List<String> entries(Path file) throws Exception {
        try (FileSystem zip = FileSystems.newFileSystem(file); Stream<Path> walk = Files.walk(zip.getPath("/"))) {
            return walk.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Swaps System.out for an autoflushing UTF-8 stream and restores it in finally even when the
     * tool throws, then decodes the captured bytes with the same charset.
     */
    private static String run(ThrowingRunnable tool) throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            tool.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /**
     * A Runnable that may throw checked exceptions, so the main methods of the tools can be passed
     * as lambdas.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void deltaFilesMergeAndAnonymize() throws Exception {
        // The data object is changed after storing, so the delta file holds only the new last name
        // and a reinterpretation one day after START.
        final RestingEcgData data = restingEcg(ecg(SamplingFrequency._500HZ, 10));
        final Path file = store("delta.restingecg", data);
        data.getRecording().getVisit().getPatient().setLastname("Beispiel");
        data.setReinterpretationMap(new TreeMap<>(Map.of(START.plusDays(1),
                new RestingEcgData.RestingRemeasure(START.plusDays(1), average(SamplingFrequency._500HZ), measurements()))));
        final Path delta = dir.resolve("delta.delta");
        // The delta is written into its own file; the assertions that follow show that the stored
        // file keeps "Muster" and an empty reinterpretation map.
        new SemaFileWriter().storeDeltaFile(file.toUri(), delta.toUri(), data);
        // the original stays as it was
        assertEquals("Muster", load(file, EValidationStrength.Weak).getRecording().getVisit().getPatient().getLastname());
        assertTrue(load(file, EValidationStrength.Weak).getReinterpretationMap().isEmpty());

        // Merging the delta into the file makes the strongly validated load show both changes.
        try (SemaFile semaFile = new SemaFile(ERecordingType.RestingECG, file)) {
            semaFile.mergeDeltaFile(delta);
        }
        final RestingEcgData merged = load(file, EValidationStrength.Strong);
        assertEquals("Beispiel", merged.getRecording().getVisit().getPatient().getLastname());
        assertSamplesEqual(average(SamplingFrequency._500HZ), merged.getReinterpretationMap().get(START.plusDays(1)).getAverageSamples());

        final Path anonymous = dir.resolve("anonymous.delta");
        // With a delta path given, anonymize writes into that delta file: the original reads as
        // non-anonymous until the delta is merged.
        try (SemaFile semaFile = new SemaFile(ERecordingType.RestingECG, file, anonymous)) {
            assertTrue(semaFile.anonymize());
        }
        assertFalse(load(file, EValidationStrength.Weak).isAnonymous());
        try (SemaFile semaFile = new SemaFile(ERecordingType.RestingECG, file)) {
            semaFile.mergeDeltaFile(anonymous);
        }
        assertTrue(load(file, EValidationStrength.Weak).isAnonymous());
    }

    @Test
    void validationPassesGoodFilesFailsBrokenOnesAndMigratesOldOnes() throws Exception {
        final Path good = store("good.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        load(good, EValidationStrength.Weak);
        load(good, EValidationStrength.Strong);

        final Path missingWave = store("missing.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        // Closing the ZIP file system writes the deletion back to the file before it is loaded
        // again.
        try (FileSystem zip = FileSystems.newFileSystem(missingWave)) {
            Files.delete(zip.getPath("/missing.wave1"));
        }
        // A missing wave entry already fails at weak strength, with NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> load(missingWave, EValidationStrength.Weak));

        final IMutableSampleList2D rhythm = ecg(SamplingFrequency._500HZ, 10).cloneMutable();
        // The stored rhythm gets a state byte that strong validation rejects with
        // ValidatorException.
        rhythm.setState(2000, 1, (byte) 0x3E);
        final Path unknownState = store("state.restingecg", restingEcg(ImmutableSampleList2D.createWithoutClone(rhythm)));
        assertThrows(ValidatorException.class, () -> load(unknownState, EValidationStrength.Strong));

        final Path old = store("old.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        try (SemaFile semaFile = new SemaFile(ERecordingType.RestingECG, old)) {
            // Overwrites the manifest with version 1; loading reports version 2, which shows that
            // old files are migrated on load.
            semaFile.storeManifest(new Manifest(1, "an older writer"));
        }
        assertEquals(2, load(old, EValidationStrength.Strong).getManifest().getVersion());
    }

    @Test
    void validatorToolAsAUserRunsIt() throws Exception {
        final Path good = store("tool.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        // "-h" prints a usage text, while "-vw" and "-vs" print exactly one line naming the
        // strength and the file when validation passes.
        assertTrue(run(() -> SemaFileValidator.main(new String[]{"-h"})).contains("-vs <recordingfile>"));
        assertEquals("Validating file (weak) " + good + System.lineSeparator(), run(() -> SemaFileValidator.main(new String[]{"-vw", good.toString()})));
        assertEquals("Validating file (strong) " + good + System.lineSeparator(), run(() -> SemaFileValidator.main(new String[]{"-vs", good.toString()})));

        final IMutableSampleList2D rhythm = ecg(SamplingFrequency._500HZ, 10).cloneMutable();
        rhythm.setState(10, 0, (byte) 0x3E);
        final Path bad = store("bad.restingecg", restingEcg(ImmutableSampleList2D.createWithoutClone(rhythm)));
        // ValidatorException from a failing strong validation propagates out of main, so the test
        // calls main directly instead of through run.
        assertThrows(ValidatorException.class, () -> SemaFileValidator.main(new String[]{"-vs", bad.toString()}));

        // a recording whose name holds a keyword ("event") is dumped entry by entry all the same
        final Path prevention = store("prevention.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        final Path dump = dir.resolve("dump.txt");
        // "-d" writes a dump of the entries into the second path; the check is that no dump error
        // appears and that the manifest entry is listed.
        run(() -> SemaFileValidator.main(new String[]{"-d", prevention.toString(), dump.toString()}));
        final String dumped = new String(Files.readAllBytes(dump));
        assertFalse(dumped.contains("Error while dumping"), dumped);
        assertTrue(dumped.contains("Manifest  :  /prevention.manifest"), dumped);
        // An unknown option prints a parse error instead of throwing.
        assertTrue(run(() -> SemaFileValidator.main(new String[]{"-x"})).contains("Parse Error: Unrecognized option: -x"));
    }

    @Test
    void renameToolCopiesEveryEntryUnderTheNewName() throws Exception {
        final Path source = store("source.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        final Path target = dir.resolve("renamed.restingecg");
        RenameSEMA3File.main(new String[]{source.toString(), target.toString()});
        final List<String> renamed = entries(target);
        // Every entry of the copy must be the source entry with the "/source." prefix swapped for
        // "/renamed.", in the same sorted order, and the copy must pass strong validation.
        assertEquals(entries(source).stream().map(name -> name.replace("/source.", "/renamed.")).collect(Collectors.toList()), renamed);
        load(target, EValidationStrength.Strong);
        // A target name without a dot makes the tool throw StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> RenameSEMA3File.main(new String[]{source.toString(), dir.resolve("nodot").toString()}));
    }

    @Test
    void reportDataMovesOutOfAFileAndBack() throws Exception {
        final Path file = store("report.restingecg", restingEcg(ecg(SamplingFrequency._500HZ, 10)));
        final Path outside = Files.createDirectory(dir.resolve("outside"));
        final Report report = new Report();
        report.setRecording(recording(ERecordingType.RestingECG));
        report.setReferenceFile(Files.writeString(outside.resolve("photo.ref"), "picture"));
        report.addPdfFile(Files.writeString(outside.resolve("report.pdf"), "%PDF-1.4"));
        // Exporting the report adds entries named after the recording file, here "/report.ref",
        // "/report.pdf1" and "/report.patient".
        new SemaFileExporter().exportFile(file.toUri(), report);
        assertTrue(entries(file).containsAll(List.of("/report.ref", "/report.pdf1", "/report.patient")));
        // taken out through a delta file, the report stays in the original
        try (SemaFile semaFile = new SemaFile(ERecordingType.RestingECG, file, dir.resolve("report.delta"))) {
            assertEquals(1, semaFile.removeReport(Files.createDirectory(dir.resolve("fromDelta"))).getPdfFiles().size());
        }
        assertTrue(entries(file).containsAll(List.of("/report.ref", "/report.pdf1", "/report.patient")));

        final Path extracted = Files.createDirectory(dir.resolve("extracted"));
        // removeReportData extracts the patient, the reference file and the PDF from the file
        // itself, leaving it anonymous and without "/report.pdf1".
        final Report removed = new SemaFileImporter().removeReportData(file.toUri(), ERecordingType.RestingECG);
        assertEquals("Muster", removed.getRecording().getVisit().getPatient().getLastname());
        assertEquals("picture", Files.readString(removed.getReferenceFile()));
        assertEquals("%PDF-1.4", Files.readString(removed.getPdfFiles().get(0)));
        assertTrue(load(file, EValidationStrength.Weak).isAnonymous());
        assertFalse(entries(file).contains("/report.pdf1"));

        // Exporting the removed report again makes the file non-anonymous once more.
        // isPossibleSemaFile then accepts the SEMA file and rejects the extracted PDF.
        new SemaFileExporter().exportFile(file.toUri(), removed);
        assertFalse(load(file, EValidationStrength.Weak).isAnonymous());
        assertTrue(SemaFileImporter.isPossibleSemaFile(file));
        assertFalse(SemaFileImporter.isPossibleSemaFile(removed.getPdfFiles().get(0)));
    }

    @Test
    void referenceFileNamesTheViewerAndItsArguments() throws Exception {
        // The reference file lists the executable and its arguments; the arguments must come back
        // in file order.
        final Path reference = Files.writeString(dir.resolve("viewer.xml"),
                "<semareference><executable>viewer</executable><arg>--open</arg><arg>ecg</arg></semareference>");
        final ReferenceData data = new ReferenceFileLoader().loadReferenceData(reference);
        assertEquals("viewer", data.getExecutable());
        assertEquals(List.of("--open", "ecg"), data.getArgs());
    }

    @Test
    void sampleSinkStreamsIntoAFileReadLazilyAlsoAfterAMove() throws Exception {
        final IImmutableSampleList2D rhythm = ecg(SamplingFrequency._500HZ, 4);
        final SemaFileSampleSink sink = new SemaFileSampleSink(rhythm.getMetaData(), ERecordingType.RestingECG, dir);
        // Samples are pushed in slices of 250. close returns the sink's own sample list backed by
        // the written file, and it must still read the same samples after moveFile.
        for (int offset = 0; offset < rhythm.getSampleCount(); offset += 250) {
            sink.pushData(rhythm.getSubList(offset, 250));
        }
        final SemaFileSampleSink.SampleList2D stored = (SemaFileSampleSink.SampleList2D) sink.close();
        stored.moveFile(dir.resolve("moved.restingecg"));
        assertSamplesEqual(rhythm, stored);
        // The writer builds the file name from the moved location, which shows that the sample
        // list tracks its file after the move.
        assertEquals("moved.restingecg", new SemaFileWriter().buildFileName(restingEcg(stored)));
    }

    @Test
    void helperFindsTheSemaLoaderAndWriter() {
        // The SEMA3 loader and writer are found for recording types other than resting ECG, while
        // a DICOM loader lookup throws NoSuchElementException.
        assertInstanceOf(SemaFileLoader.class, RecordingFileHelper.lookupFileLoader(EFileFormat.SEMA3, ERecordingType.Monitoring));
        assertInstanceOf(SemaFileWriter.class, RecordingFileHelper.lookupFileWriter(EFileFormat.SEMA3, ERecordingType.SaECG));
        assertThrows(NoSuchElementException.class, () -> RecordingFileHelper.lookupFileLoader(EFileFormat.DICOM, ERecordingType.RestingECG));
    }
}
