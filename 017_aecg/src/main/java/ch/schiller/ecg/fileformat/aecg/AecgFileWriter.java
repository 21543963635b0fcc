/*
 * Builds an aECG XML document from a resting ECG recording and writes it through JAXB. The
 * interface method storeFile checks the data type and passes it to the URI overload, which opens a
 * UTF-8 file writer and hands it to the Writer overload. That overload builds an AnnotatedECG tree
 * step by step with a fresh AecgFactory: series, filter settings, rhythm and average sequences,
 * and then annotation sets. writeAsXml then marshals the tree. All instances share one lazily
 * created static JAXBContext, while each instance's zone and timezone flag go both to the factory
 * and to the marshaller's date adapter, so building and rendering use the same zone.
 */
package ch.schiller.ecg.fileformat.aecg;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;
import ch.schiller.ecg.fileformat.aecg.entity.AnnotatedECG;
import ch.schiller.ecg.fileformat.aecg.entity.AnnotationSet;
import ch.schiller.ecg.fileformat.aecg.entity.ClinicalResearchInfo;
import ch.schiller.ecg.fileformat.aecg.entity.Derivation;
import ch.schiller.ecg.fileformat.aecg.entity.ECurveType;
import ch.schiller.ecg.fileformat.aecg.entity.ETime;
import ch.schiller.ecg.fileformat.aecg.entity.SequenceSet;
import ch.schiller.ecg.fileformat.aecg.entity.Series;
import ch.schiller.ecg.fileformat.aecg.entity.datetime.AdapterDateTime;
import ch.schiller.ecg.fileformat.aecg.entity.datetime.DatetimeValue;
import ch.schiller.ecg.fileformat.aecg.entity.value.CE;
import ch.schiller.ecg.fileformat.aecg.entity.value.GLIST_TS;
import ch.schiller.ecg.fileformat.aecg.entity.value.IVL_PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.IVL_TS;
import ch.schiller.ecg.fileformat.aecg.entity.value.PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.SLIST_PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.ST;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.fileformat.spi.IRecordingFileWriter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Each write creates its own factory and marshaller, so an instance holds only its two final
 * settings between calls.
 */
public class AecgFileWriter implements IRecordingFileWriter {
    /**
     * isRecordingTypeSupported reads this set, and it is unmodifiable, so callers cannot widen the
     * supported types; only RestingECG is accepted.
     */
    public static final Set<ERecordingType> SUPPORTED_RECORDING_TYPES = Collections.unmodifiableSet(EnumSet.of(ERecordingType.RestingECG));
    /**
     * buildFileName puts the prefix and suffix around a random UUID.
     */
    private static final String AECG_PREFIX = "AECG-";
    private static final String AECG_SUFFIX = ".xml";

    /**
     * Built on first use by getJAXBContext and then reused by every instance and every write.
     */
    private static JAXBContext xmlWriteContext;

    /**
     * The method is synchronized so that concurrent first calls create only one context. The value
     * classes are registered next to the root class so the context knows them when marshalling.
     */
    private static synchronized JAXBContext getJAXBContext() throws JAXBException {
        if (xmlWriteContext == null) {
            xmlWriteContext = JAXBContext.newInstance(
                    AnnotatedECG.class,
                    PQ.class,
                    ST.class,
                    SLIST_PQ.class,
                    GLIST_TS.class,
                    IVL_TS.class,
                    IVL_PQ.class,
                    CE.class);
        }
        return xmlWriteContext;
    }

    /**
     * When true, the date adapter and the factory write dates with a zone offset.
     */
    private final boolean writeDatesWithTimezone;
    /**
     * Used both by AecgFactory when building entities and by AdapterDateTime when marshalling, so
     * both read dates in the same zone.
     */
    private final ZoneId timeZoneId;

    /**
     * Default constructor. Dates will not be stored with time zone encoding and created
     * from the system default time zone.
     */
    public AecgFileWriter() {
        this.writeDatesWithTimezone = false;
        this.timeZoneId = ZoneId.systemDefault();
    }

    /**
     * The same zone and flag are later passed unchanged to every AecgFactory and AdapterDateTime
     * this writer creates.
     */
    public AecgFileWriter(ZoneId timeZoneId, boolean writeDatesWithTimezone) {
        this.timeZoneId = timeZoneId;
        this.writeDatesWithTimezone = writeDatesWithTimezone;
    }

    @Override
    public boolean isRecordingTypeSupported(ERecordingType recordingType) {
        // EnumSet.contains returns false for null, so a null type counts as unsupported.
        return SUPPORTED_RECORDING_TYPES.contains(recordingType);
    }

    @Override
    public EFileFormat getFileFormat() {
        return EFileFormat.AECG;
    }

    /**
     * The name does not depend on the recording data; the random UUID makes repeated calls for the
     * same recording give different names of the form AECG-<uuid>.xml.
     */
    @Override
    public <T extends RecordingData> String buildFileName(T recordingData) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(AECG_PREFIX)
                .append(UUID.randomUUID())
                .append(AECG_SUFFIX);

        return fileNameBuilder.toString();
    }

    @Override
    public boolean areDeltaFilesSupported() {
        // Matches storeDeltaFile, which throws in every case.
        return false;
    }

    @SuppressWarnings("all")
    @Override
    public <T extends RecordingData> void storeFile(final URI dataFile, final T recordingData) throws IOException {
        // Null arguments fail fast with a NullPointerException carrying these messages before any
        // file is opened.
        Objects.requireNonNull(dataFile, "File URI cannot be null");
        Objects.requireNonNull(recordingData, "RecordingData object cannot be null");

        // The cast makes the call resolve to the private RestingEcgData overload, not back to this
        // generic method. Any other RecordingData subtype throws and names its recording type.
        if (recordingData instanceof RestingEcgData) {
            storeFile(dataFile, (RestingEcgData) recordingData);
        } else {
            throw new UnsupportedOperationException("AECG does not support " + recordingData.getRecordingType());
        }
    }

    @Override
    public <T extends RecordingData> void storeDeltaFile(final URI originalDataFile, final URI deltaFile, final T recordingData) throws IOException {
        // No delta support: this throws whatever the arguments.
        throw new UnsupportedOperationException();
    }

    /**
     * Passes false for exportOnlyValidInterpretation, so the latest interpretation is written
     * whether or not it is validated, as long as its text is not empty.
     */
    private void storeFile(final URI originalDataFile, final RestingEcgData recordingData) throws IOException {
        storeFile(originalDataFile, recordingData.getRecording(),
                recordingData.getRhythmSampleList(),
                recordingData.getLatestAverageSampleList(),
                recordingData.getLatestMeasurementSet(),
                false);
    }

    /**
     * Stores a recording in AECG format in the file dataFile.
     * To also store clinical research data, use the storeFile method with the clinicalResearchInfo parameter instead.
     *
     * @param dataFile                       File to write the recording to
     * @param recording                      recording data
     * @param rhythmSampleList               rhythm sample data
     * @param latestAverageSampleList        average sample data
     * @param latestMeasurementSet           measurements
     * @param exportOnlyValidInterpretation  if true, only store validated interpretations
     * @throws IOException if an I/O error occurs writing to or creating the file, or the text
     *                     cannot be encoded using the specified charset
     */
    public void storeFile(final URI dataFile, final Recording recording,
                          final IImmutableSampleList2D rhythmSampleList,
                          final IImmutableSampleList2D latestAverageSampleList,
                          final IImmutableMeasurementSet latestMeasurementSet,
                          boolean exportOnlyValidInterpretation) throws IOException {

        // Try-with-resources closes, and so flushes, the buffered writer after marshalling,
        // including when marshalling throws. Files.newBufferedWriter creates the file or truncates
        // an existing one.
        try (Writer writer = Files.newBufferedWriter(Paths.get(dataFile), Charset.forName("UTF-8"));) {
            storeFile(writer, recording, rhythmSampleList, latestAverageSampleList, latestMeasurementSet,
                    exportOnlyValidInterpretation);
        }
    }

    /**
     * Stores a recording in AECG format into the {@link Writer writer}.
     *
     * @param writer                         writer to write the recording to
     * @param recording                      recording data
     * @param rhythmSampleList               rhythm sample data
     * @param latestAverageSampleList        average sample data
     * @param latestMeasurementSet           measurements
     * @param exportOnlyValidInterpretation  if true, only store validated interpretations
     */
    public void storeFile(final Writer writer, final Recording recording,
                          final IImmutableSampleList2D rhythmSampleList,
                          final IImmutableSampleList2D latestAverageSampleList,
                          final IImmutableMeasurementSet latestMeasurementSet,
                          boolean exportOnlyValidInterpretation) {
        // The factory holds the recording and the zone settings. Its attach methods add children
        // to the node they are given, so a parent must be created before its children.
        AecgFactory aecgFactory = new AecgFactory(recording, timeZoneId, writeDatesWithTimezone);

        /* Core AnnotatedECG attachment */
        AnnotatedECG annotatedECG = aecgFactory.createRoot();
        // Only this overload attaches a visit; the clinical research overload attaches trial info
        // in its place.
        aecgFactory.attachVisit(annotatedECG);
        Series series = aecgFactory.attachSeries(annotatedECG);
        aecgFactory.attachSecondaryPerformer(series);
        // The low-pass, high-pass and powerline settings are all read from the rhythm sample list,
        // not the averages.
        aecgFactory.attachControlVariableLowPass(series, rhythmSampleList);
        aecgFactory.attachControlVariableHighPass(series, rhythmSampleList);
        aecgFactory.attachControlVariablePowerline(series, rhythmSampleList);

        // Regular sample list
        SequenceSet sequenceSetRhythm = aecgFactory.attachSequenceSet(series);
        // Rhythm samples get absolute time, while the averages below get relative time.
        aecgFactory.attachComponentTime(ETime.TIME_ABSOLUTE, sequenceSetRhythm, rhythmSampleList);
        aecgFactory.attachLeads(sequenceSetRhythm, rhythmSampleList);

        // Average sample list
        Derivation derivation = aecgFactory.attachDerivation(series);
        SequenceSet sequenceSetAverages = aecgFactory.attachSequenceSet(derivation.getDerivedSeries());
        aecgFactory.attachComponentTime(ETime.TIME_RELATIVE, sequenceSetAverages, latestAverageSampleList);
        aecgFactory.attachLeads(sequenceSetAverages, latestAverageSampleList);

        // Rhythm AnnotationSet in Series
        AnnotationSet rhythmAnnotationSet = aecgFactory.attachGlobalAnnotations(latestMeasurementSet, ECurveType.Rhythm);
        // Annotation sets are added to the series in this order: rhythm measurements, then the
        // interpretation if any, then the generic fields if any.
        series.addAnnotationSet(rhythmAnnotationSet);
        addInterpretation(aecgFactory, series, recording.getLatestInterpretation(), exportOnlyValidInterpretation);
        addGenericFields(aecgFactory, series, recording);

        // AnnotationSet in Derivation
        AnnotationSet globalAnnotationSet = aecgFactory.attachGlobalAnnotations(latestMeasurementSet, ECurveType.Average);
        derivation.getDerivedSeries().addAnnotationSet(globalAnnotationSet);
        // The factory may return null when there are no markers; in that case no empty set is
        // added.
        AnnotationSet markerAnnotationSet = aecgFactory.attachMarkerAnnotations(latestAverageSampleList);
        if (markerAnnotationSet != null) {
            derivation.getDerivedSeries().addAnnotationSet(markerAnnotationSet);
        }

        // Marshalling runs only once the whole tree is built. The writer is not closed here; the
        // caller owns it.
        writeAsXml(annotatedECG, writer);
    }

    /**
     * Stores a recording in AECG format in the file dataFile,
     * together with the given clinical research data.
     *
     * @param dataFile                       File to write the recording to
     * @param recording                      recording data
     * @param rhythmSampleList               rhythm sample data
     * @param latestAverageSampleList        average sample data
     * @param latestMeasurementSet           measurements
     * @param exportOnlyValidInterpretation  if true, only store validated interpretations
     * @param clinicalResearchInfo           additional clinical research data
     * @throws IOException if an I/O error occurs writing to or creating the file, or the text
     *                     cannot be encoded using the specified charset
     */
    public void storeFile(final URI dataFile, final Recording recording,
                          final IImmutableSampleList2D rhythmSampleList,
                          final IImmutableSampleList2D latestAverageSampleList,
                          final IImmutableMeasurementSet latestMeasurementSet,
                          boolean exportOnlyValidInterpretation,
                          final ClinicalResearchInfo clinicalResearchInfo) throws IOException {

        // As in the other URI overload, the writer is closed after marshalling, and the file is
        // created or truncated.
        try (Writer writer = Files.newBufferedWriter(Paths.get(dataFile), Charset.forName("UTF-8"));) {
            storeFile(writer, recording, rhythmSampleList, latestAverageSampleList, latestMeasurementSet,
                    exportOnlyValidInterpretation, clinicalResearchInfo);
        }
    }

    /**
     * Stores a recording in AECG format into the {@link Writer writer}.
     *
     * @param writer                         writer to write the recording to
     * @param recording                      recording data
     * @param rhythmSampleList               rhythm sample data
     * @param latestAverageSampleList        average sample data
     * @param latestMeasurementSet           measurements
     * @param exportOnlyValidInterpretation  if true, only store validated interpretations
     * @param clinicalResearchInfo           additional clinical research data
     */
    public void storeFile(final Writer writer, final Recording recording,
                          final IImmutableSampleList2D rhythmSampleList,
                          final IImmutableSampleList2D latestAverageSampleList,
                          final IImmutableMeasurementSet latestMeasurementSet,
                          boolean exportOnlyValidInterpretation,
                          final ClinicalResearchInfo clinicalResearchInfo) {

        // clinicalResearchInfo is dereferenced without a check, so a null value ends in a
        // NullPointerException at the trial-info step.
        AecgFactory aecgFactory = new AecgFactory(recording, timeZoneId, writeDatesWithTimezone);

        /* Core AnnotatedECG attachment */
        AnnotatedECG annotatedECG = aecgFactory.createRoot();
        // Trial and site info take the place of the visit that the other overload attaches.
        aecgFactory.attachTrialInfo(annotatedECG, recording, clinicalResearchInfo.getTrial(), clinicalResearchInfo.getSite());
        Series series = aecgFactory.attachSeries(annotatedECG);
        aecgFactory.attachSecondaryPerformer(series);
        aecgFactory.attachControlVariableLowPass(series, rhythmSampleList);
        aecgFactory.attachControlVariableHighPass(series, rhythmSampleList);
        aecgFactory.attachControlVariablePowerline(series, rhythmSampleList);

        // Regular sample list
        SequenceSet sequenceSetRhythm = aecgFactory.attachSequenceSet(series);
        aecgFactory.attachComponentTime(ETime.TIME_ABSOLUTE, sequenceSetRhythm, rhythmSampleList);
        aecgFactory.attachLeads(sequenceSetRhythm, rhythmSampleList);

        // Average sample list
        Derivation derivation = aecgFactory.attachDerivation(series);
        SequenceSet sequenceSetAverages = aecgFactory.attachSequenceSet(derivation.getDerivedSeries());
        aecgFactory.attachComponentTime(ETime.TIME_RELATIVE, sequenceSetAverages, latestAverageSampleList);
        aecgFactory.attachLeads(sequenceSetAverages, latestAverageSampleList);

        // Rhythm AnnotationSet in Series
        AnnotationSet rhythmAnnotationSet = aecgFactory.attachGlobalAnnotations(latestMeasurementSet, ECurveType.Rhythm);
        series.addAnnotationSet(rhythmAnnotationSet);
        // The received time is optional. It is added to the rhythm annotation set after that set
        // is already in the series, which works because the set is changed in place.
        if (clinicalResearchInfo.getReceivedDateTime() != null) {
            aecgFactory.attachReceivedTimeAnnotation(rhythmAnnotationSet, clinicalResearchInfo.getReceivedDateTime());
        }
        addInterpretation(aecgFactory, series, recording.getLatestInterpretation(), exportOnlyValidInterpretation);
        addGenericFields(aecgFactory, series, recording);

        // AnnotationSet in Derivation
        AnnotationSet globalAnnotationSet = aecgFactory.attachGlobalAnnotations(latestMeasurementSet, ECurveType.Average);
        derivation.getDerivedSeries().addAnnotationSet(globalAnnotationSet);
        AnnotationSet markerAnnotationSet = aecgFactory.attachMarkerAnnotations(latestAverageSampleList);
        if (markerAnnotationSet != null) {
            derivation.getDerivedSeries().addAnnotationSet(markerAnnotationSet);
        }

        writeAsXml(annotatedECG, writer);
    }

    /**
     * Case trace: a null interpretation or empty text adds nothing. With
     * exportOnlyValidInterpretation true, only validated == 1 passes, and 0 or 2 are skipped. With
     * false, any value passes, and values above 0 also get the validation time and author.
     */
    private void addInterpretation(AecgFactory aecgFactory, Series series,
                                   Interpretation latestInterpretation,
                                   boolean exportOnlyValidInterpretation) {

        if (exportOnlyValidInterpretation && latestInterpretation != null
                && latestInterpretation.getValidated() != 1) {

            // interpretation has to be validated, but is not => return without adding interpretation
            return;
        }

        if (latestInterpretation != null && !latestInterpretation.isInterpretationTextEmpty()) {
            AnnotationSet interpretationAnnotationSet = new AnnotationSet();
            // Activity time and author are set for any positive validated value, not just 1.
            if (latestInterpretation.getValidated() > 0) {
                interpretationAnnotationSet.setActivityTime(new DatetimeValue(latestInterpretation.getValidatedDateTime()));
                interpretationAnnotationSet.setAuthor(aecgFactory.attachInterpretationAuthor(latestInterpretation));
            }
            // The set is added to the series first and filled afterwards; attachAnnotations fills
            // the same object.
            series.addAnnotationSet(interpretationAnnotationSet);
            aecgFactory.attachAnnotations(interpretationAnnotationSet, EVocabulary.MDC_ECG_INTERPRETATION,
                    latestInterpretation.getDocument().getText());
        }
    }

    /**
     * A private annotation set is created only when at least one generic field is non-blank, so a
     * recording with three blank fields adds no empty set.
     */
    private void addGenericFields(AecgFactory aecgFactory, Series series, Recording recording) {
        if (Strings.isNotBlank(recording.getGenericData1()) ||
                Strings.isNotBlank(recording.getGenericData2()) ||
                Strings.isNotBlank(recording.getGenericData3())) {

            AnnotationSet privateAnnotationSet = new AnnotationSet();
            series.addAnnotationSet(privateAnnotationSet);

            // All three fields are passed on even when some are blank; how blanks are handled is
            // up to attachAnnotations.
            aecgFactory.attachAnnotations(privateAnnotationSet, EVocabulary.SCH_GEN_DATA1, recording.getGenericData1());
            aecgFactory.attachAnnotations(privateAnnotationSet, EVocabulary.SCH_GEN_DATA2, recording.getGenericData2());
            aecgFactory.attachAnnotations(privateAnnotationSet, EVocabulary.SCH_GEN_DATA3, recording.getGenericData3());
        }
    }

    /**
     * A new marshaller is made on each call from the shared context.
     */
    private void writeAsXml(AnnotatedECG entity, Writer writer) {
        try {
            Marshaller marshaller = getJAXBContext().createMarshaller();
            // The adapter gets the same zone and flag as the factory, so DatetimeValue fields are
            // rendered the same way the factory built them.
            marshaller.setAdapter(new AdapterDateTime(timeZoneId, writeDatesWithTimezone));
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // Pairs the HL7 v3 namespace with its schema file name in the schema location
            // attribute of the output.
            marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "urn:hl7-org:v3 PORT_MT020001.xsd");

            marshaller.marshal(entity, writer);
        } catch (JAXBException e) {
            // The JAXBException is wrapped in FileFormatException. The Writer overloads declare no
            // checked exceptions, so this is unchecked and reaches callers of storeFile as a
            // runtime error.
            throw new FileFormatException("error marshalling entity [" + entity.getClass() + "]", e);
        }
    }
}
