package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.sema.recordingtype.ErgoSpirometry;
import ch.schiller.ecg.fileformat.sema.recordingtype.ExerciseECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.Monitoring;
import ch.schiller.ecg.fileformat.sema.recordingtype.Rescue;
import ch.schiller.ecg.fileformat.sema.recordingtype.RestingECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.RestingRhythm;
import ch.schiller.ecg.fileformat.sema.recordingtype.SaECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.Spirometry;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.IRecordingFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.RecordingFile;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Set;

/**
 * Contains methods to read/parse recording data specific zip file contents and their content. Delegates
 * to recording type specific loader classes to read the content of a (zip) file.
 *
 * @see ERecordingType
 */
public final class SemaFileLoader implements IRecordingFileLoader {

    /**
     * Set of supported recording formats
     */
    private static final Set<ERecordingType> SUPPORTED_RECORDING_TYPES = EnumSet.of(
            ERecordingType.RestingECG,
            ERecordingType.RestingRhythm,
            ERecordingType.ExerciseECG,
            ERecordingType.Monitoring,
            ERecordingType.SaECG,
            ERecordingType.Rescue,
            ERecordingType.Spirometry,
            ERecordingType.ErgoSpirometry);

    /**
     * Recording file content will be checked according to the selected validation strength.
     */
    private final EValidationStrength validationStrength;

    /**
     * Sets the {@link EValidationStrength} to {@link EValidationStrength#Weak}
     */
    public SemaFileLoader() {
        // The default constructor uses weak validation.
        this.validationStrength = EValidationStrength.Weak;
    }

    /**
     * @param validationStrength The {@link EValidationStrength} to be used when loading the recording file.
     */
    public SemaFileLoader(EValidationStrength validationStrength) {
        this.validationStrength = validationStrength;
    }

    @Override
    public boolean isRecordingTypeSupported(ERecordingType recordingType) {
        return SUPPORTED_RECORDING_TYPES.contains(recordingType);
    }

    @Override
    public EFileFormat getFileFormat() {
        return EFileFormat.SEMA3;
    }

    @Override
    public boolean isSupported(RecordingFile recordingFile) {
        return EFileFormat.SEMA3 == recordingFile.getFiletype();
    }

    /**
     * Loads the contents of the given recording data file. The content of the file will be checked according to the
     * given recording type. On success, a data container will be generated.
     *
     * @param dataFileUri    Path to recording data file with corresponding recording specific extension
     * @param containerClass Expected recording specific data container class
     * @throws IOException File read errors
     */
    @Override
    public <T extends RecordingData> T loadFile(URI dataFileUri, Class<T> containerClass) throws IOException {

        // Check data file
        final Path recordingFile = Paths.get(dataFileUri);
        // A missing file fails before the recording type is derived or any loader runs.
        if (!Files.exists(recordingFile)) {
            throw new NoSuchFileException(recordingFile.toAbsolutePath().toString());
        }

        // Read recording data according to type
        final ERecordingType recordingType = ERecordingType.fromPath(recordingFile);
        final RecordingData dataContainer;
        // Each supported recording type maps to its own loader, built with the configured
        // validation strength; a new switch case is needed whenever a type is added to
        // SUPPORTED_RECORDING_TYPES.
        switch (recordingType) {
            case RestingECG:
                dataContainer = new RestingECG(validationStrength).load(recordingFile);
                break;
            case RestingRhythm:
                dataContainer = new RestingRhythm(validationStrength).load(recordingFile);
                break;
            case ExerciseECG:
                dataContainer = new ExerciseECG(validationStrength).load(recordingFile);
                break;
            case Monitoring:
                dataContainer = new Monitoring(validationStrength).load(recordingFile);
                break;
            case SaECG:
                dataContainer = new SaECG(validationStrength).load(recordingFile);
                break;
            case Rescue:
                dataContainer = new Rescue(validationStrength).load(recordingFile);
                break;
            case Spirometry:
                dataContainer = new Spirometry(validationStrength).load(recordingFile);
                break;
            case ErgoSpirometry:
                dataContainer = new ErgoSpirometry(validationStrength).load(recordingFile);
                break;
            // Reached for recording types that have no loader here.
            default:
                throw new IOException("RecordingType not supported: " + recordingType);
        }

        // The loaded container must be the requested class or a subclass; otherwise an IOException
        // is thrown instead of a ClassCastException at the caller.
        if (!containerClass.isAssignableFrom(dataContainer.getClass())) {
            throw new IOException("File data container does not match expected type. Expected " + containerClass + " got " + dataContainer.getClass());
        }
        return containerClass.cast(dataContainer);
    }
}
