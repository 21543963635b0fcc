package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.sema.module.encoding.EEncoderType;
import ch.schiller.ecg.fileformat.sema.recordingtype.migrator.MigratorProvider;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.ValidatorProvider;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.fileformat.spi.model.Manifest;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for all recording types.
 */
public abstract class AbstractRecordingType<T extends RecordingData> {

    /**
     * This source string is written into the manifest of every file produced by store.
     */
    protected static final String RECORDINGTYPE_SOURCE = "SEMA3-FileFormatAPI-17.06";

    /**
     * Marker bits that map to global measurements. Extraction turns these markers into
     * measurements, and filtering removes the same signals again, so both methods stay consistent
     * through this single map.
     */
    private static final Map<EMarker, ISignal> GLOBAL_MARKER_TO_MEASUREMENT;
    static {
        Map<EMarker, ISignal> markerToSignalMap = new EnumMap<>(EMarker.class);
        markerToSignalMap.put(EMarker.P_ONSET, ECalculatedSignal.P_ON);
        markerToSignalMap.put(EMarker.P_OFFSET, ECalculatedSignal.P_OFF);
        markerToSignalMap.put(EMarker.QRS_ONSET, ECalculatedSignal.QRS_ON);
        markerToSignalMap.put(EMarker.QRS_OFFSET, ECalculatedSignal.QRS_OFF);
        markerToSignalMap.put(EMarker.T_OFFSET, ECalculatedSignal.T_OFF);
        GLOBAL_MARKER_TO_MEASUREMENT = Collections.unmodifiableMap(markerToSignalMap);
    }

    private final MigratorProvider migratorProvider;
    private final ValidatorProvider validatorProvider;

    private boolean useCompactSampleEncoding = false;

    public AbstractRecordingType(EValidationStrength validationStrength) {
        this.migratorProvider = new MigratorProvider();
        this.validatorProvider = new ValidatorProvider(validationStrength);
    }

    public boolean isUseCompactSampleEncoding() {
        return useCompactSampleEncoding;
    }

    public void setUseCompactSampleEncoding(boolean useCompactSampleEncoding) {
        this.useCompactSampleEncoding = useCompactSampleEncoding;
    }

    /**
     * Loads a recording from the specified SEMA file into the file format API.
     *
     * @param recordingFile SEMA file to load
     * @return file format API recording data object
     * @throws IOException if the SEMA file could not be read
     */
    public final T load(Path recordingFile) throws IOException {
        Objects.requireNonNull(recordingFile, "Recording file must be specified");
        T recordingData = createRecordingDataObject();

        // The manifest is read before loadData, so subclasses can inspect its version while they
        // parse.
        try (SemaFile semaFile = new SemaFile(getRecordingType(), recordingFile)) {
            recordingData.setManifest(semaFile.loadManifest(getRecordingTypeVersion()));
            loadData(semaFile, recordingData);
        }

        // Migration runs before validation, so older data is brought up to date before it is
        // checked against the current rules.
        migratorProvider.execute(recordingData);

        validatorProvider.execute(recordingData);
        return recordingData;
    }

    /**
     * Loads the data of a recording from the specified SEMA file into the file format API.
     *
     * @param semaFile SEMA file to load
     * @param recordingData file format API recording data object to populate
     * @throws IOException if the SEMA file could not be read
     */
    protected abstract void loadData(SemaFile semaFile, T recordingData) throws IOException;

    /**
     * Stores a recording from the file format API into the specified SEMA file.
     *
     * @param recordingFile SEMA file to store
     * @param recordingData file format API recording data object to store (must not be null)
     * @throws IOException if the SEMA file could not be written
     */
    public final void store(Path recordingFile, T recordingData) throws IOException {
        Objects.requireNonNull(recordingFile, "Recording file must be specified");
        Objects.requireNonNull(recordingData, "RecordingData object cannot be null");

        // Restructuring happens before the manifest and validation, so the validator sees the data
        // exactly as it will be written.
        restructureData(recordingData);
        recordingData.setManifest(new Manifest(getRecordingTypeVersion(), RECORDINGTYPE_SOURCE));
        validatorProvider.execute(recordingData);

        try (SemaFile semaFile = createSemaFile(recordingFile, recordingData)) {
            semaFile.storeManifest(recordingData.getManifest());
            storeData(semaFile, recordingData);
        } catch (IOException ex) {
            try {
                Files.deleteIfExists(recordingFile);
            } catch (IOException deleteEx) {
                ex.addSuppressed(deleteEx);
            }
            throw ex;
        }
    }

    /**
     * Creates SEMA file object that will be used to write the data.
     *
     * @param recordingFile SEMA file to store
     * @param recordingData file format API recording data object to store
     * @throws IOException if the SEMA file could not be created
     */
    protected SemaFile createSemaFile(Path recordingFile, T recordingData) throws IOException {
        SemaFile semaFile = new SemaFile(getRecordingType(), recordingFile);
        if (useCompactSampleEncoding) {
            semaFile.setSampleEncodingType(EEncoderType.COMPACT);
        }
        return semaFile;
    }

    /**
     * Converts and stores a recording from the file format API into a delta SEMA file.
     *
     * @param recordingFile SEMA file to extend with the data in the delta file
     * @param deltaFile SEMA file to store
     * @param recordingData file format API recording data object to store (must not be null)
     * @throws IOException if the SEMA file could not be written
     */
    public final void storeDelta(Path recordingFile, Path deltaFile, T recordingData) throws IOException {
        Objects.requireNonNull(recordingFile, "Recording file must be specified");
        Objects.requireNonNull(deltaFile, "Delta file must be specified");
        Objects.requireNonNull(recordingData, "RecordingData object cannot be null");

        // Unlike store, a delta is neither validated nor given a new manifest, and it always uses
        // the default sample encoding, not createSemaFile.
        restructureData(recordingData);

        try (SemaFile semaFile = new SemaFile(getRecordingType(), recordingFile, deltaFile)) {
            storeData(semaFile, recordingData);
        } catch (IOException ex) {
            // Only the delta file is removed on failure. The base recording file is left
            // untouched.
            try {
                Files.deleteIfExists(deltaFile);
            } catch (IOException deleteEx) {
                ex.addSuppressed(deleteEx);
            }
            throw ex;
        }
    }

    /**
     * Stores the data of a recording from the file format API into the specified SEMA file.
     *
     * @param semaFile SEMA file to store
     * @param recordingData file format API recording data object to store
     * @throws IOException if the SEMA file could not be written
     */
    protected abstract void storeData(SemaFile semaFile, T recordingData) throws IOException;

    /**
     * Restructures a file format API recording data object to conform to the requirements of the recording type.
     *
     * @param recordingData file format API recording data object
     * @throws IOException if the recording data could not be restructured
     */
    protected abstract void restructureData(T recordingData) throws IOException;

    /**
     * Creates an empty recording data object for this type of recording.
     *
     * @return a new recording data object that matches the type of recording
     */
    protected abstract T createRecordingDataObject();

    /**
     * Returns the {@link RecordingData} class that wraps this type of recording.
     *
     * @return class for recording data.
     */
    public abstract Class<T> getRecordingDataType();

    /**
     * Returns the recording type.
     *
     * @return recording type
     */
    public abstract ERecordingType getRecordingType();

    /**
     * Returns the recording type version number of this {@link AbstractRecordingType}.
     *
     * @return recording type version
     */
    public abstract int getRecordingTypeVersion();

    /**
     * Only the first START_RECORD event is used, and any later ones are ignored. With no such
     * event, recordingData is left unchanged.
     */
    protected void extractStartEvent(IEventList eventList, RecordingData recordingData) {
        for (Event event : eventList.getAllEvents()) {
            if (event.getEventType() != EEventType.START_RECORD) {
                continue;
            }
            StartRecordEvent eventStartRecord = (StartRecordEvent) event;
            Recording recording = new Recording();
            recording.setStartTime(eventStartRecord.getDateTime());
            recording.setRecordingType(eventStartRecord.getRecordingType());
            recordingData.setLeadConfig(eventStartRecord.getLeadConfiguration());
            recordingData.setDisplayedPowerlineFilter(eventStartRecord.getDisplayPowerlineFilter());
            recordingData.setRecording(recording);
            break;
        }
    }

    protected void extractGlobalMeasurementsFromMarker(ISampleList2D sampleData, IMutableMeasurementSet measurementMap) {
        // One combined mask lets samples without a global marker be skipped with a single AND.
        int markerBitmask = EMarker.toBitMask(GLOBAL_MARKER_TO_MEASUREMENT.keySet());
        for (int sampleIdx = 0; sampleIdx < sampleData.getSampleCount(); sampleIdx++) {
            int matchingBitmask = sampleData.getMarkerValue(sampleIdx) & markerBitmask;
            if (matchingBitmask != 0) {
                for (EMarker marker : EMarker.fromBitMask(matchingBitmask)) {
                    // Each marker becomes a measurement whose value is the sample index. If a
                    // signal occurs at several samples, put decides which index is kept.
                    measurementMap.put(new Measurement(GLOBAL_MARKER_TO_MEASUREMENT.get(marker), EResolution.NONE, sampleIdx));
                }
            }
        }
    }

    /**
     * Returns a copy without the signals that come from markers, presumably because they are
     * carried in the sample markers. A null input gives null.
     */
    protected IMeasurementSet filterGlobalMeasurementMarkers(IMeasurementSet measurementMap) {
        if (measurementMap == null) {
            return null;
        }

        IMutableMeasurementSet set = new MutableMeasurementSet();
        Collection<ISignal> signalsToFilter = GLOBAL_MARKER_TO_MEASUREMENT.values();
        for (Measurement measurement : measurementMap) {
            if (!signalsToFilter.contains(measurement.getSignal())) {
                set.put(measurement);
            }
        }

        return set;
    }

    protected static short getDirectoryNumber(Path directory) {
        String directoryName = directory.getFileName().toString();
        // Trailing slashes are stripped so that the digit scan starts at the real end of the name.
        while (directoryName.endsWith("/")) {
            directoryName = directoryName.substring(0, directoryName.length() - 1);
        }

        // find where the trailing digits of the name begin
        int numberStartIdx = directoryName.length();
        // Scans backwards over trailing digits. For example, "data12" gives 12, and "7a3" gives 3.
        while (numberStartIdx > 0 && Character.isDigit(directoryName.charAt(numberStartIdx - 1))) {
            numberStartIdx--;
        }

        // A name that does not end in a digit is rejected. A digit run too large for a short makes
        // parseShort throw NumberFormatException.
        if (numberStartIdx == directoryName.length()) {
            throw new FileFormatException("Monitoring file contains data directory without number: " + directory);
        }
        return Short.parseShort(directoryName.substring(numberStartIdx));
    }

    protected final List<Path> getSortedFolders(SemaFile semaFile) throws IOException {
        List<Path> directories = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(semaFile.getRoot())) {
            for (Path directory : stream) {
                if (Files.isDirectory(directory)) {
                    directories.add(directory);
                }
            }
        }

        // Sorting is numeric, not lexical, so "dir10" comes after "dir9". Any subdirectory without
        // a trailing number makes the whole sort throw.
        Collections.sort(directories, new CompareByDirectoryNumber());
        return directories;
    }

    private static final class CompareByDirectoryNumber implements Comparator<Path>, Serializable {

        @Override
        public int compare(Path path1, Path path2) {
            short fileNumber1 = getDirectoryNumber(path1);
            short fileNumber2 = getDirectoryNumber(path2);
            return Short.compare(fileNumber1, fileNumber2);
        }
    }

}
