/*
 * Finds, through ServiceLookup, the first registered writer or loader whose file format equals the
 * requested one and which accepts the recording type. Both lookups scan providers in the order
 * ServiceLookup returns them, so that order decides when several match. When no provider matches,
 * the lookup throws NoSuchElementException instead of returning null.
 */
package ch.schiller.ecg.fileformat.spi;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A helper class using the service provider interface to find matching implementations for the given
 * {@link EFileFormat} and {@link ERecordingType}.
 *
 */
@ParametersAreNonnullByDefault
public final class RecordingFileHelper {
    /**
     * Static utility that is never instantiated.
     */
    private RecordingFileHelper() {

    }

    @Nonnull
    public static IRecordingFileWriter lookupFileWriter(final EFileFormat fileFormat, final ERecordingType recordingType) {
        for (IRecordingFileWriter fileWriter : ServiceLookup.lookupAll(IRecordingFileWriter.class)) {
            // Enum constants compare exactly by identity, and both conditions must hold for a
            // provider to be returned.
            if (fileWriter.getFileFormat() == fileFormat && fileWriter.isRecordingTypeSupported(recordingType)) {
                return fileWriter;
            }
        }
        throw new NoSuchElementException("No file writer for fileformat " + fileFormat + " found");
    }

    @Nonnull
    public static IRecordingFileLoader lookupFileLoader(final EFileFormat fileFormat, final ERecordingType recordingType) {
        for (IRecordingFileLoader fileLoader : ServiceLookup.lookupAll(IRecordingFileLoader.class)) {
            if (fileLoader.getFileFormat() == fileFormat
                    && fileLoader.isRecordingTypeSupported(recordingType)) {
                return fileLoader;
            }
        }

        throw new NoSuchElementException("No file loader for fileformat " + fileFormat + " and type " + recordingType + " found");
    }
}
