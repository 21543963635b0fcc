package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.ImmutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.LazyLoadedSampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DCache;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.SemaFileSystemCache;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.encoding.EEncoderType;
import ch.schiller.ecg.fileformat.sema.module.event.EventFileReader;
import ch.schiller.ecg.fileformat.sema.module.event.EventFileWriter;
import ch.schiller.ecg.fileformat.sema.module.manifest.ManifestFileReader;
import ch.schiller.ecg.fileformat.sema.module.manifest.ManifestFileWriter;
import ch.schiller.ecg.fileformat.sema.module.marker.MarkerFileReader;
import ch.schiller.ecg.fileformat.sema.module.marker.MarkerFileWriter;
import ch.schiller.ecg.fileformat.sema.module.meas.MeasurementFileReader;
import ch.schiller.ecg.fileformat.sema.module.meas.MeasurementFileWriter;
import ch.schiller.ecg.fileformat.sema.module.patient.PatientFileReader;
import ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter;
import ch.schiller.ecg.fileformat.sema.module.trend.TrendFileReader;
import ch.schiller.ecg.fileformat.sema.module.trend.TrendFileWriter;
import ch.schiller.ecg.fileformat.sema.module.wave.LazySampleList2DLoader;
import ch.schiller.ecg.fileformat.sema.module.wave.WaveFileReader;
import ch.schiller.ecg.fileformat.sema.module.wave.WaveFileWriter;
import ch.schiller.ecg.fileformat.spi.model.Manifest;
import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;

import javax.annotation.Nullable;

/**
 * <p>
 * Represents the sema-file. This class encapsulates the different file elements
 * of the sema-format (i.e. manifest.xml, waves, ...) and allows to store and
 * load them.
 * </p>
 */
public final class SemaFile implements Closeable {
    /**
     * Passed as the entry number for entries that carry no number, so getEntryPath leaves the name
     * without a numeric suffix.
     */
    static final Integer NO_NUMBER = null;

    private final Path recordingFile;
    private final FileSystem mainFileSystem;
    private final FileSystem deltaFileSystem;
    private final ERecordingType recordingType;
    private EEncoderType sampleEncodingType = EEncoderType.RAW;

    /**
     * Creates a new SemaFile wrapper, without a delta file
     *
     * @param recordingType
     *            the recordingtype of this recording
     * @param recordingFile
     *            recording file
     *
     * @throws IOException
     *             in case of any I/O problem
     */
    public SemaFile(ERecordingType recordingType, Path recordingFile) throws IOException {
        this.recordingType = recordingType;
        this.recordingFile = recordingFile;
        // create=true, so a missing recording file is created as a new empty zip.
        this.mainFileSystem = openZipFileSystem(recordingFile, true, true);
        this.deltaFileSystem = null;
    }

    /**
     * Creates a new SemaFile wrapper for an existing recording, this instance will not modify
     * the original file.
     *
     * @param recordingType
     *            the recordingtype of this recording
     * @param existingFile
     *            an existing recording, that must be a accessible, will not be modified
     * @param deltaFile
     *            a delta file, wich does not exist yet. all changes to the returned
     *            SemaFile will be applied to that deltafile
     *
     * @throws IOException
     *             in case of any I/O problem
     */
    public SemaFile(ERecordingType recordingType, Path existingFile, Path deltaFile) throws IOException {

        if (Files.notExists(existingFile)) {
            throw new FileNotFoundException("The original recording does not exist: " + existingFile);
        }
        if (Files.exists(deltaFile)) {
            throw new FileAlreadyExistsException("The delta files already exists: " + deltaFile);
        }

        this.recordingType = recordingType;
        this.recordingFile = existingFile;
        // The original is opened with create=false, so opening fails if the zip vanished after the
        // existence check. No write path targets it in delta mode.
        this.mainFileSystem = openZipFileSystem(existingFile, false, true);
        // The delta zip is created here. It starts empty, and every store or anonymize call goes
        // into it.
        this.deltaFileSystem = openZipFileSystem(deltaFile, true, false);
    }

    private FileSystem openZipFileSystem(Path zipFilePath, boolean createIfNotExist, boolean useTempFile) throws IOException {
        Map<String, Object> settings = new HashMap<>();
        // The zip provider reads "create" from the settings. It is stored as the string form of
        // the boolean here.
        settings.put("create", String.valueOf(createIfNotExist));
        if (useTempFile) {
            settings.put("useTempFile", Boolean.TRUE);
        }
        try {
            return SemaFileSystemCache.openZipFileSystem(zipFilePath, settings);
        } catch (UnsupportedOperationException ex) {
            throw new IOException("Could not open zip file: " + zipFilePath, ex);
        }
    }

    //######################### Entrypoints:

    /**
     * This is the entry point to access the sema structure
     */
    public Path getRoot() {
        // A zip file system has exactly one root, so only the first root directory is used.
        return this.mainFileSystem.getRootDirectories().iterator().next();
    }

    /**
     * Returns true, if this instance of SemaFile is in delta mode, that means,
     * this instance will not make any permanent changes to the original recording
     * file; the changes will be stored in a separate delta file.
     */
    public boolean isDeltaMode() {
        return this.deltaFileSystem != null;
    }

    /**
     * Returns the encoding type, used to store all sample list related
     * data (e.g. waves, trends)
     */
    public EEncoderType getSampleEncodingType() {
        return this.sampleEncodingType;
    }

    public void setSampleEncodingType(EEncoderType sampleEncodingType) {
        this.sampleEncodingType = sampleEncodingType;
    }

    /**
     * Closes all open Streams of this zip file
     *
     * @throws IOException
     *             in case of any IOException
     */
    @Override
    public void close() throws IOException {
        // The delta file system is closed first. The main one is closed even in delta mode,
        // because both were opened by the constructor.
        if (this.deltaFileSystem != null) {
            this.deltaFileSystem.close();
        }
        this.mainFileSystem.close();
    }

    /**
     * Builds the entryPath:<br>
     * <code>dirPath/recordingPartName.entrytypenameNumber</code><br>
     * The Number will be omitted from the filename, if it is NULL.
     *
     * @param dirPath
     *            the pation the entry is found
     * @param entryTypeName
     *            the Entry-Type
     * @param entryNumber
     *            the number of the entry.
     *
     * @return the full entry-Path
     */
    public Path getEntryPath(Path dirPath, String entryTypeName, Integer entryNumber) {
        Path entryPath = dirPath;
        // build file entryName
        String entryName = getFilePrefix() + '.' + entryTypeName.toLowerCase(Locale.ROOT);
        // A null number gives "prefix.type" and a number gives "prefix.typeN", with no separator.
        // For a recording "rec.sema", type "WAVE" and number 2 this gives "rec.wave2". The type
        // name is lowercased with Locale.ROOT so the result does not depend on the default locale.
        if (entryNumber != null) {
            entryName += entryNumber;
        }
        return entryPath.resolve(entryName);
    }

    /**
     * Returns the prefix of all files in this semaFile (everything before the first
     * dot in the filename).
     */
    private String getFilePrefix() {
        String fileName = recordingFile.getFileName().toString();
        int firstDotIndex = fileName.indexOf('.');

        // A name that starts with a dot (index 0) or has no dot at all is used whole as the
        // prefix. "rec.sema.zip" gives "rec".
        if (firstDotIndex > 0) {
            return fileName.substring(0, firstDotIndex);
        } else {
            return fileName;
        }
    }

    //######################### Manage PII:

    /**
     * Returns true, if no patientdemographics file is part of this recording.
     */
    public boolean isAnonymous() {

        // Presence is checked only in the main zip. In delta mode an empty patient entry written
        // to the delta file does not change this result.
        Path patientDemographicsPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);
        return !Files.exists(patientDemographicsPath);
    }

    /**
     * Removes the patientdemographics file from this recording.
     *
     * @return return false, if the file could not be deleted, because it does not
     *         exist. Returns true if it was found and deleted. In case of any
     *         internal exception, an IOException is thrown.
     */
    public boolean anonymize() throws IOException {

        Path patientDemographicsPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);
        // Existence is checked against the main zip, so in delta mode a second call still returns
        // true and rewrites the empty delta entry.
        if (Files.exists(patientDemographicsPath)) {
            deleteEntry(patientDemographicsPath);
            return true;
        }
        return false;
    }

    //######################### Manage DeltaFile:

    /**
     * Merges the given delta file into this original recording.
     */
    public void mergeDeltaFile(Path deltaFile) throws IOException {
        // Merging writes into the main recording, which a delta-mode instance must leave
        // unchanged.
        if (this.isDeltaMode()) {
            throw new IllegalStateException("Merge not supported in delta mode");
        }

        // The delta zip must already exist, because it is opened with create=false. It is closed
        // when the merge finishes, even if the merge fails.
        try (FileSystem deltaFileSystem = openZipFileSystem(deltaFile, false, true)) {

            // for each root directory (should be only one)
            for (Path deltaRoot : deltaFileSystem.getRootDirectories()) {
                mergeDirectory(deltaRoot, getRoot());
            }
        }
    }

    private void mergeDirectory(Path fromDir, Path toDir) throws IOException {

        try (DirectoryStream<Path> mergeStream = Files.newDirectoryStream(fromDir)) {
            for (Path fromPath : mergeStream) {
                String fileName = fromPath.getFileName().toString();
                // Delta entries are renamed to this recording's prefix, keeping everything from
                // the first dot on. A delta entry "other.event1" merged into "rec.zip" becomes
                // "rec.event1". A name without a dot keeps its name.
                int dotIndex = fileName.indexOf('.');
                if (dotIndex >= 0) {
                    fileName = getFilePrefix() + fileName.substring(dotIndex);
                }

                Path toPath = toDir.resolve(fileName);
                // Directories are recreated and merged recursively, so nested entries keep their
                // relative location.
                if (Files.isDirectory(fromPath)) {
                    Files.createDirectories(toPath);
                    mergeDirectory(fromPath, toPath);

                } else {
                    // A zero-length entry in the delta file marks a deletion, since anonymize
                    // writes an empty patient entry in delta mode instead of deleting it. The
                    // matching entry in the main recording is removed rather than overwritten with
                    // an empty file.
                    if (Files.size(fromPath) == 0) {
                        Files.deleteIfExists(toPath);
                    } else {
                        // Non-empty delta entries always win over the same entry in the main
                        // recording.
                        Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    //######################### Events:

    /**
     * Reads the eventlist sema-file in same folder of the Recording. It's located
     * by the Event type and the given number.
     *
     * @param entryNumber
     *            the event files number.
     * @return the eventlist loaded.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see EventFileReader
     */
    public IEventList loadEventList(Path parentDir, Integer entryNumber) throws IOException {

        Collection<Event> events = new ArrayList<>();
        Path entryPath = getEntryPath(parentDir, EFileType.EVENT.getTypeId(), entryNumber);

        // Reads go to the main file system even in delta mode. Entries written to the delta file
        // are not visible to any load method.
        try (EventFileReader reader = new EventFileReader(entryPath, this.recordingType)) {
            // No existence check is made here, unlike the other loaders, so a missing event entry
            // makes the open fail with an IOException.
            reader.initialize(openInputStream(entryPath));
            Event event = reader.readValue();
            // The reader signals the end of the entry by returning null.
            while (event != null) {
                events.add(event);
                event = reader.readValue();
            }
        }

        return new ImmutableEventList(events);
    }

    /**
     * Creates the event list data event-entry in this recording
     *
     * @param entryNumber
     *            number for this file. This number will be part of the
     *            filename
     * @param eventList
     *            the eventlist to store. Must not be null, can be empty.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see EventFileWriter
     */
    public void storeEventList(Path parentDir, Integer entryNumber, IEventList eventList, boolean overwriteExisting)
                    throws IOException {

        Objects.requireNonNull(eventList, "EventList must not be null");
        Path entryPath = getEntryPath(parentDir, EFileType.EVENT.getTypeId(), entryNumber);

        // An existing entry is kept unless overwriteExisting is set. The existence check looks at
        // the main zip, not the delta file.
        if (Files.notExists(entryPath) || overwriteExisting) {
            try (EventFileWriter writer = new EventFileWriter()) {
                writer.initialize(openOutputStream(entryPath));
                writer.writeStartTag();
                for (Event event : eventList.getAllEvents()) {
                    writer.writeValue(event);
                }
            }
        }
    }

    //######################### Waves:

    /**
     * Reads the wave sema-file located in same folder as the recording. It's
     * located by the entry type, the name of the recording-file and the given
     * number.
     *
     * @param entryNumber
     *            the entry number of this wave file entry.
     *
     * @return one SampleList2D element
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileReader
     */
    public ISampleList2D loadWave(Path parentDir, Integer entryNumber) throws IOException {
        // A missing wave entry gives null, which is passed on to the caller.
        IMutableSampleList2D sampleList2D = loadMutableWave(parentDir, entryNumber);
        if (sampleList2D != null) {
            // The freshly read list is not shared with anyone else, so it is wrapped without
            // copying.
            return ImmutableSampleList2D.createWithoutClone(sampleList2D);
        }

        return null;
    }

    /**
     * Reads the wave sema-file located in same folder as the recording. It's
     * located by the entry type, the name of the recording-file and the given
     * number.
     *
     * @param entryNumber
     *            the entry number of this wave file entry.
     *
     * @return one SampleList2D element
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileReader
     */
    public IMutableSampleList2D loadMutableWave(Path parentDir, Integer entryNumber) throws IOException {
        Path entryPath = getEntryPath(parentDir, EFileType.WAVE.getTypeId(), entryNumber);

        if (Files.notExists(entryPath)) {
            return null;
        }

        try (WaveFileReader reader = new WaveFileReader(entryPath)) {
            reader.initialize(openInputStream(entryPath));
            return reader.readValue();
        }
    }

    /**
     * Reads the wave sema-file, located in same folder as the recording. It's located
     * by the entry type, the name of the recording-file and the given number. All
     * markers, based on the markers file, will be copied to the returned wave.
     *
     * @param entryNumber
     *            the entry number of this wave file entry.
     *
     * @return one SampleList2D element
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileReader
     */
    public IImmutableSampleList2D loadWaveWithMarkers(Path parentDir, Integer entryNumber) throws IOException {

        IMutableSampleList2D sampleList = loadMutableWave(parentDir, entryNumber);
        if (sampleList == null) {
            return null;
        }

        // Markers are added to the mutable list before it is wrapped. A missing marker entry
        // leaves the wave unchanged.
        loadMarker(parentDir, entryNumber, sampleList);
        return ImmutableSampleList2D.createWithoutClone(sampleList);
    }

    /**
     * Reads the wave sema-file located in same folder as the recording. It's
     * located by the entry type, the name of the recording-file and the given
     * number.
     *
     * @param entryNumber
     *            the entry number of this wave file entry.
     *
     * @return one SampleList2D element
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileReader
     */
    public IImmutableSampleList2D loadLazyWave(Path parentDir, Integer entryNumber,
                    SampleList2DCache cache) throws IOException {

        Path entryPath = getEntryPath(parentDir, EFileType.WAVE.getTypeId(), entryNumber);
        if (Files.notExists(entryPath)) {
            return null;
        }

        return createLazySampleList(entryPath, null, cache);
    }

    /**
     * Reads the wave sema-file located in same folder as the recording. It's
     * located by the entry type, the name of the recording-file and the given
     * number.
     *
     * @param entryNumber
     *            the entry number of this wave file entry.
     *
     * @return one SampleList2D element
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileReader
     */
    public IImmutableSampleList2D loadLazyWaveWithMarker(Path parentDir, Integer entryNumber,
                    SampleList2DCache cache) throws IOException {

        Path entryPath = getEntryPath(parentDir, EFileType.WAVE.getTypeId(), entryNumber);
        if (Files.notExists(entryPath)) {
            return null;
        }

        Path markerPath = getEntryPath(parentDir, EFileType.MARKER.getTypeId(), entryNumber);
        if (Files.notExists(markerPath)) {
            // A missing marker entry becomes null, so the lazy loader skips marker loading.
            markerPath = null;
        }

        return createLazySampleList(entryPath, markerPath, cache);
    }

    private IImmutableSampleList2D createLazySampleList(Path entryPath, @Nullable Path markerPath,
                    SampleList2DCache sampleListCache) throws IOException {

        // The loader gets the recording path and the entry path strings, so it can reopen the data
        // later, independently of this instance's open file systems.
        LazySampleList2DLoader loader = new LazySampleList2DLoader(
                        this.recordingFile, entryPath.toString(),
                        (markerPath != null) ? markerPath.toString() : null);

        SignalMetaData2D metaData;
        OptionalInt sampleCount;
        // Only the metadata and the sample count are read now. The samples themselves are read by
        // the loader when they are first needed.
        try (WaveFileReader reader = new WaveFileReader(entryPath)) {
            reader.initialize(openInputStream(entryPath));
            metaData = reader.getSampleListMetaData();
            sampleCount = reader.getSampleCount();
        }

        // When the header does not state a count, the constructor without a count is used instead.
        if (sampleCount.isPresent()) {
            return new LazyLoadedSampleList2D(metaData, sampleCount.getAsInt(), loader, sampleListCache);
        } else {
            return new LazyLoadedSampleList2D(metaData, loader, sampleListCache);
        }
    }

    /**
     * Creates the wave data waveEntry in this recording.
     *
     * @param entryNumber
     *            number for this file. This number will be part of the
     *            filename
     * @param sampleList2D
     *            the samplelist to store. Must not be null.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see WaveFileWriter
     */
    public void storeWave(Path parentDir, Integer entryNumber, ISampleList2D sampleList2D, boolean overwriteExisting)
                    throws IOException {

        Objects.requireNonNull(sampleList2D, "SampleList must not be null");
        Path entryPath = getEntryPath(parentDir, EFileType.WAVE.getTypeId(), entryNumber);

        if (Files.notExists(entryPath) || overwriteExisting) {
            // Wave samples are always written in Volt, using the encoding currently set on this
            // instance.
            try (WaveFileWriter writer = new WaveFileWriter(EUnit.Volt, sampleList2D.getMetaData(), sampleEncodingType)) {
                writer.initialize(openOutputStream(entryPath));
                writer.writeStartTag();
                writer.writeValue(sampleList2D);
            }
        }
    }

    //######################### Marker:

    /**
     * Reads the marker sema-file located in same folder as the recording. It's
     * located by the entry type, the name of the recording-file and the given
     * number, and adds the markers to the given sample list.
     *
     * @param entryNumber
     *            the entry number of this marker file entry.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see MarkerFileReader
     */
    public void loadMarker(Path parentDir, Integer entryNumber, IMutableSampleList2D sampleList) throws IOException {

        Objects.requireNonNull(sampleList, "SampleList must not be null");

        Path entryPath = getEntryPath(parentDir, EFileType.MARKER.getTypeId(), entryNumber);

        if (Files.exists(entryPath)) {
            try (MarkerFileReader reader = new MarkerFileReader(entryPath)) {
                reader.initialize(openInputStream(entryPath));
                reader.readAll(sampleList);
            }
        }
    }

    /**
     * Creates the marker entry in this recording.
     *
     * @param entryNumber
     *            number for this file. This number will be part of the
     *            filename
     * @param sampleList2D
     *            the annotatedSampleList to store. Must not be null, can be
     *            empty.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see MarkerFileWriter
     */
    public void storeMarker(Path parentDir, Integer entryNumber, ISampleList2D sampleList2D, boolean overwriteExisting)
                    throws IOException {

        Objects.requireNonNull(sampleList2D, "SampleList must not be null");
        Path entryPath = getEntryPath(parentDir, EFileType.MARKER.getTypeId(), entryNumber);

        if (Files.notExists(entryPath) || overwriteExisting) {
            try (MarkerFileWriter writer = new MarkerFileWriter(sampleList2D.getMetaData())) {
                writer.initialize(openOutputStream(entryPath));
                writer.writeStartTag();
                writer.writeAll(sampleList2D);
            }
        }
    }

    //######################### Measurements:

    /**
     * Reads the measurements sema-file located in same folder as the recording.
     * It's located by the entry type, the name of the recording-file and the
     * given number.
     *
     * @param entryNumber
     *            the entry number of this measurements file entry.
     *
     * @return the measurements map loaded. Will be an empty map, if the entry is
     *         not exists.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see MeasurementFileReader
     */
    public IImmutableMeasurementSet loadMeasurements(Path parentDir, Integer entryNumber) throws IOException {
        IMeasurementSet set = new MutableMeasurementSet();

        Path entryPath = getEntryPath(parentDir, EFileType.MEAS.getTypeId(), entryNumber);

        // A missing entry yields an empty set instead of null.
        if (Files.exists(entryPath)) {
            try (MeasurementFileReader reader = new MeasurementFileReader(entryPath)) {
                reader.initialize(openInputStream(entryPath));
                Measurement meas = reader.readValue();
                // The reader returns null once the entry has no more measurements.
                while (meas != null) {
                    ((IMutableMeasurementSet) set).put(meas);
                    meas = reader.readValue();
                }
            }
        }

        return ImmutableMeasurementSet.createWithoutClone(set);
    }

    /**
     * Creates the data measurement waveEntry in this recording
     *
     * @param entryNumber
     *            number for this file. This number will be part of the
     *            filename
     * @param measurements
     *            the measurements to store. Must not be null, can be empty.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see MeasurementFileWriter
     */
    public void storeMeasurements(Path parentDir, Integer entryNumber, IMeasurementSet measurements, boolean overwriteExisting)
                    throws IOException {

        Objects.requireNonNull(measurements, "MeasurementsMap must not be null");
        Path entryPath = getEntryPath(parentDir, EFileType.MEAS.getTypeId(), entryNumber);

        if (Files.notExists(entryPath) || overwriteExisting) {
            try (MeasurementFileWriter writer = new MeasurementFileWriter()) {
                writer.initialize(openOutputStream(entryPath));
                writer.writeStartTag();

                for (Measurement meas : measurements) {
                    writer.writeValue(meas);
                }
            }
        }
    }

    //######################### Trends:

    /**
     * Reads the trend sema-file located in same folder as the recording. It's located
     * by the entry type, the name of the recording-file and the given number.
     *
     * @param entryNumber
     *            the entry number of this trend file entry.
     *
     * @return one SampleList2D-element as IImmutableSampleList2D, null
     *         if not found.
     *
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see TrendFileReader
     */
    public IImmutableSampleList2D loadTrend(Path parentDir, Integer entryNumber) throws IOException {
        Path entryPath = getEntryPath(parentDir, EFileType.TREND.getTypeId(), entryNumber);
        if (Files.notExists(entryPath)) {
            return null;
        }

        try (TrendFileReader reader = new TrendFileReader(entryPath)) {
            reader.initialize(openInputStream(entryPath));
            // The list that was just read is wrapped without copying.
            return ImmutableSampleList2D.createWithoutClone(reader.readValue());
        }
    }

    /**
     * Creates the trend data sema entry in this recording.
     *
     * @param entryNumber
     *            number for this file. This number will be part of the
     *            filename
     * @param trendSamples
     *            the trend samples to store. Must not be null.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see TrendFileWriter
     */
    public void storeTrend(Path parentDir, Integer entryNumber, ISampleList2D trendSamples, boolean overwriteExisting)
                    throws IOException {

        Objects.requireNonNull(trendSamples, "TrendSamples must not be null");
        Path trendFile = getEntryPath(parentDir, EFileType.TREND.getTypeId(), entryNumber);

        if (Files.notExists(trendFile) || overwriteExisting) {
            try (TrendFileWriter writer = new TrendFileWriter(trendSamples.getMetaData(), this.sampleEncodingType)) {
                writer.initialize(openOutputStream(trendFile));
                writer.writeStartTag();
                writer.writeValue(trendSamples);
            }
        }
    }

    //######################### PatientDemographics:

    /**
     * Reads the patient information sema-file located in same folder as the
     * recording. This information is based on a PDMS Recording-Object.
     *
     * @return the {@link Recording}, null, if patient demographics
     *         sema-file not found
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see PatientFileReader
     */
    public Recording loadPatientDemographics() throws IOException {
        Recording recordingData = null;

        Path entryPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);

        if (Files.exists(entryPath)) {
            try (PatientFileReader patientReader = new PatientFileReader(entryPath)) {
                patientReader.initialize(openInputStream(entryPath));
                recordingData = patientReader.readValue();
            }
        }

        return recordingData;
    }

    /**
     * Creates the patient data sema entry in this recording.
     *
     * @param recording
     *            the recording to store. Must not be null.
     * @param overwriteExisting
     *            set true to overwrite an already existing file.
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see PatientFileWriter
     */
    public void storePatientDemographics(Recording recording, boolean overwriteExisting) throws IOException {
        Objects.requireNonNull(recording, "Recording must not be null");
        // The patient file needs a start time, so a missing one fails here, before anything is
        // written.
        Objects.requireNonNull(recording.getStartTime(), "Recording->Starttime must not be null");

        Path entryPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);

        if (Files.notExists(entryPath) || overwriteExisting) {
            try (PatientFileWriter writer = new PatientFileWriter()) {
                writer.writePatientXML(recording, openOutputStream(entryPath));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    //######################### Report:

    /**
     * Removes all report elements from this recording and returns it as a
     * Report object.
     *
     * @param targetPath
     *            the Path to write the Report-Files will be located in.
     *
     * @return Report containing the applied report-elements.
     */
    public Report removeReport(Path targetPath) throws IOException {

        // The flag records whether an unnumbered event entry exists at the root.
        Report reportData = new Report(Files.exists(getEntryPath(getRoot(), EFileType.EVENT.getTypeId(), NO_NUMBER)));
        Path entryPath;

        // PatientDemographics:
        entryPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);

        if (Files.exists(entryPath)) {
            try (PatientFileReader patientReader = new PatientFileReader(entryPath)) {
                patientReader.initialize(openInputStream(entryPath));

                Recording recordingData = patientReader.readValue();
                reportData.setRecording(recordingData);
            }
            // The entry is deleted only after it has been fully read and its reader closed.
            deleteEntry(entryPath);
        }

        // Reference Photo:
        entryPath = getEntryPath(getRoot(), EFileType.REF.getTypeId(), NO_NUMBER);

        if (Files.exists(entryPath)) {
            Path targetFile = targetPath.resolve(entryPath.getFileName().toString());
            // Files.copy without options fails if the target already exists, and in that case the
            // entry is not deleted.
            Files.copy(entryPath, targetFile);
            reportData.setReferenceFile(targetFile);
            deleteEntry(entryPath);
        }

        // Report PDF:
        int reportNum = 1;
        // PDF entries are numbered from 1 and scanned until the first gap. If pdf2 is missing,
        // pdf3 and later are left in place.
        do {
            entryPath = getEntryPath(getRoot(), EFileType.PDF.getTypeId(), reportNum);
            reportNum++;

            if (Files.exists(entryPath)) {
                Path targetFile = targetPath.resolve(entryPath.getFileName().toString());
                Files.copy(entryPath, targetFile);
                reportData.addPdfFile(targetFile);

                deleteEntry(entryPath);
            } else {
                break;
            }
        } while (true);

        return reportData;
    }

    /**
     * Adds the report into this recording.
     *
     * @param reportData
     *            the report to write. Must not be null.
     */
    public void addReport(Report reportData) throws IOException {
        Path entryPath;

        // PatientDemographics:
        if (reportData.getRecording() != null) {
            entryPath = getEntryPath(getRoot(), EFileType.PATIENT.getTypeId(), NO_NUMBER);

            try (PatientFileWriter writer = new PatientFileWriter()) {
                writer.writePatientXML(reportData.getRecording(), openOutputStream(entryPath));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        // Reference Photo:
        if (reportData.getReferenceFile() != null) {
            if (Files.exists(reportData.getReferenceFile())) {
                entryPath = getEntryPath(getRoot(), EFileType.REF.getTypeId(), NO_NUMBER);
                // Outside delta mode this copy fails if a reference entry already exists.
                copyIntoEntry(reportData.getReferenceFile(), entryPath);
            }
        }

        // Report PDF:
        for (int i = 0; i < reportData.getPdfFiles().size(); i++) {
            // PDFs are renumbered from 1 in list order, so they match what removeReport reads.
            entryPath = getEntryPath(getRoot(), EFileType.PDF.getTypeId(), i + 1);
            copyIntoEntry(reportData.getPdfFiles().get(i), entryPath);
        }
    }

    //######################### Manifest:

    /**
     * Loads and returns the manifest.xml
     *
     * @param recordingTypeVersion
     *            the current recordingtype version. An exception is thrown, if
     *            the recording fileversion is not compatible.
     * @throws IOException
     *             in any expection case
     *
     * @see ManifestFileReader
     */
    public Manifest loadManifest(int recordingTypeVersion) throws IOException {
        Manifest resultManifest;

        Path entryPath = getEntryPath(getRoot(), EFileType.MANIFEST.getTypeId(), NO_NUMBER);

        if (Files.exists(entryPath)) {
            try (ManifestFileReader manifestFileReader = new ManifestFileReader(entryPath)) {
                manifestFileReader.initialize(openInputStream(entryPath));
                resultManifest = manifestFileReader.readValue();

                // Only files newer than the supported version are rejected. Older versions are
                // accepted.
                if (resultManifest.getVersion() > recordingTypeVersion) {
                    throw new IOException("This Recordingfile Version is not supported by this recordingtype version.");
                }

            }
        } else { // in case the manifest.xml does not exist, version 1 is assumed
            // A recording without a manifest is treated as version 1.
            resultManifest = new Manifest(1);
        }
        return resultManifest;
    }

    /**
     * Creates the manifest.xml in this recording
     *
     * @throws IOException
     *             in any exceptional case
     *
     * @see ManifestFileWriter
     */
    public void storeManifest(Manifest manifest) throws IOException {
        Objects.requireNonNull(manifest, "Manifest must not be null");
        Path entryPath = getEntryPath(getRoot(), EFileType.MANIFEST.getTypeId(), NO_NUMBER);

        try (ManifestFileWriter writer = new ManifestFileWriter()) {
            writer.writeManifestXML(manifest, openOutputStream(entryPath));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    //######################### Utils:

    private DataOutputStream openOutputStream(Path entry) throws IOException {
        Path outputEntry = entry;
        if (this.deltaFileSystem != null) {
            // In delta mode every write is redirected to the same relative path inside the delta
            // zip, so the main recording is never written through this method. The path string
            // keeps its leading root, and resolve treats it as absolute within the delta file
            // system.
            outputEntry = this.deltaFileSystem.getRootDirectories().iterator().next().resolve(entry.toString());
        }

        // The zip file system does not create parent directories on its own, so nested entries
        // need them created first. This matters most for the first write into an empty delta file.
        if (Files.notExists(outputEntry.getParent())) {
            Files.createDirectories(outputEntry.getParent());
        }

        // TRUNCATE_EXISTING keeps leftover bytes out when a shorter entry replaces a longer one,
        // so storing with overwriteExisting leaves exactly the new content.
        return new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(outputEntry,
                                                                StandardOpenOption.CREATE,
                                                                StandardOpenOption.WRITE,
                                                                StandardOpenOption.TRUNCATE_EXISTING)));
    }

    private DataInputStream openInputStream(Path entryPath) throws IOException {
        // Each stream is handed to a reader's initialize method, and that reader is closed by
        // try-with-resources.
        return new DataInputStream(new BufferedInputStream(Files.newInputStream(entryPath, StandardOpenOption.READ)));
    }

    private void deleteEntry(Path entry) throws IOException {
        if (isDeltaMode()) {
            // An empty entry in the delta file marks the deletion for mergeDirectory.
            try (OutputStream out = openOutputStream(entry)) {
                out.flush();
            }
        } else {
            // Outside delta mode the entry is removed from the main zip directly.
            Files.delete(entry);
        }
    }

    private void copyIntoEntry(Path source, Path entry) throws IOException {
        if (isDeltaMode()) {
            try (OutputStream out = openOutputStream(entry)) {
                Files.copy(source, out);
            }
        } else {
            Files.copy(source, entry);
        }
    }
}
