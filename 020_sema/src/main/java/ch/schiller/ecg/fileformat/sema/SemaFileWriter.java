/*
 * Writes recording data to SEMA3 files by choosing a persister from the data's recording type and
 * delegating full or delta stores to it. Each store call builds a fresh persister with this
 * writer's validation strength and compact-encoding flag, after checking that the data object has
 * the class that persister expects. buildFileName supplies file names: it reuses the cache file
 * name of a rhythm list made by SemaFileSampleSink, otherwise it makes a random UUID name with the
 * recording type as extension.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.AbstractRecordingType;
import ch.schiller.ecg.fileformat.sema.recordingtype.ErgoSpirometry;
import ch.schiller.ecg.fileformat.sema.recordingtype.ExerciseECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.Monitoring;
import ch.schiller.ecg.fileformat.sema.recordingtype.Rescue;
import ch.schiller.ecg.fileformat.sema.recordingtype.RestingECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.RestingRhythm;
import ch.schiller.ecg.fileformat.sema.recordingtype.SaECG;
import ch.schiller.ecg.fileformat.sema.recordingtype.Spirometry;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.IRecordingFileWriter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class SemaFileWriter implements IRecordingFileWriter {

    /**
     * Lists the same eight types that getPersister handles; isRecordingTypeSupported answers from
     * this set alone, so the set and the switch must be kept in step.
     */
    private static final Set<ERecordingType> SUPPORTED_RECORDING_TYPES = EnumSet.of(ERecordingType.RestingECG,
        ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.Monitoring, ERecordingType.SaECG,
        ERecordingType.Rescue, ERecordingType.Spirometry, ERecordingType.ErgoSpirometry);
    private final EValidationStrength validationStrength;
    /**
     * Read only when a persister is built, so a change affects later store calls, not earlier
     * ones.
     */
    private boolean useCompactSampleEncoding;

    /**
     * The default validation strength is Weak.
     */
    public SemaFileWriter() {
        this.validationStrength = EValidationStrength.Weak;
    }

    public SemaFileWriter(EValidationStrength validationStrength) {
        this.validationStrength = validationStrength;
    }

    public boolean isUseCompactSampleEncoding() {
        return useCompactSampleEncoding;
    }

    public void setUseCompactSampleEncoding(boolean useCompactSampleEncoding) {
        this.useCompactSampleEncoding = useCompactSampleEncoding;
    }

    public boolean isRecordingTypeSupported(ERecordingType recordingType) {
        return SUPPORTED_RECORDING_TYPES.contains(recordingType);
    }

    @Override
    public EFileFormat getFileFormat() {
        return EFileFormat.SEMA3;
    }

    @Override
    public boolean areDeltaFilesSupported() {
        return true;
    }

    @Override
    public <T extends RecordingData> void storeFile(URI dataFileUri, T recordingData) throws IOException {
        // Paths.get(URI) needs a URI whose scheme has an installed file system provider, such as a
        // file: URI.
        Path recordingFile = Paths.get(dataFileUri);
        getPersister(recordingData).store(recordingFile, recordingData);
    }

    /**
     * Both URIs are converted the same way; reading the original and writing the delta are left to
     * the persister's storeDelta.
     */
    @Override
    public <T extends RecordingData> void storeDeltaFile(URI originalDataFileUri, URI deltaFileUri, T recordingData) throws IOException {
        Path recordingFile = Paths.get(originalDataFileUri);
        Path deltaFile = Paths.get(deltaFileUri);

        getPersister(recordingData).storeDelta(recordingFile, deltaFile, recordingData);
    }

    /**
     * The casts are unchecked; the class check below is what rejects data whose container class
     * does not fit the chosen persister, naming both types in an IOException. Types outside the
     * switch fail in the default branch.
     */
    private <T extends RecordingData> AbstractRecordingType<T> getPersister(T recordingData) throws IOException {
        AbstractRecordingType<T> persister;
        switch (recordingData.getRecordingType()) {
            case RestingECG:
                persister = (AbstractRecordingType<T>) new RestingECG(validationStrength);
                break;
            case RestingRhythm:
                persister = (AbstractRecordingType<T>) new RestingRhythm(validationStrength);
                break;
            case ExerciseECG:
                persister = (AbstractRecordingType<T>) new ExerciseECG(validationStrength);
                break;
            case Monitoring:
                persister = (AbstractRecordingType<T>) new Monitoring(validationStrength);
                break;
            case SaECG:
                persister = (AbstractRecordingType<T>) new SaECG(validationStrength);
                break;
            case Rescue:
                persister = (AbstractRecordingType<T>) new Rescue(validationStrength);
                break;
            case Spirometry:
                persister = (AbstractRecordingType<T>) new Spirometry(validationStrength);
                break;
            case ErgoSpirometry:
                persister = (AbstractRecordingType<T>) new ErgoSpirometry(validationStrength);
                break;
            default:
                throw new IOException("RecordingType not supported: " + recordingData.getRecordingType());
        }

        if (!persister.getRecordingDataType().isAssignableFrom(recordingData.getClass())) {
            throw new IOException("File data container does not match expected type. Expected: "
                + persister.getRecordingDataType() + " but got " + recordingData.getClass());
        }

        // Set on every new persister so the current flag applies to this store.
        persister.setUseCompactSampleEncoding(useCompactSampleEncoding);
        return persister;
    }

    /**
     * For a rhythm list from SemaFileSampleSink the cache file name is returned, so moving the
     * cache file to that name keeps its internal entry names. Otherwise the name follows the
     * sink's scheme, e.g. <uuid>.exerciseecg for ExerciseECG.
     */
    public <T extends RecordingData> String buildFileName(T recordingData) {
        IImmutableSampleList2D rhythmSampleList = getSampleList(recordingData);
        if (rhythmSampleList instanceof SemaFileSampleSink.SampleList2D) {
            return ((SemaFileSampleSink.SampleList2D) rhythmSampleList).getCacheFile().getFileName().toString();
        }

        StringBuilder fileNameBuilder = new StringBuilder(UUID.randomUUID().toString());
        fileNameBuilder.append('.');
        fileNameBuilder.append(recordingData.getRecordingType().name().toLowerCase(Locale.ROOT));

        return fileNameBuilder.toString();
    }

    /**
     * Only resting, resting rhythm and exercise data give a rhythm list here; other data, or a
     * null list, makes buildFileName fall back to a fresh name.
     */
    private IImmutableSampleList2D getSampleList(RecordingData data) {
        if (data instanceof RestingEcgData) {
            return ((RestingEcgData) data).getRhythmSampleList();
        } else if (data instanceof RestingRhythmEcgData) {
            return ((RestingRhythmEcgData) data).getRhythmSampleList();
        } else if (data instanceof ExerciseEcgData) {
            return ((ExerciseEcgData) data).getRhythmSampleList();
        }
        return null;
    }
}
