package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.sema.recordingtype.SemaFile;
import ch.schiller.ecg.fileformat.spi.ISemaFileExporter;
import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.UUID;

/**
 * Opens existing recording zip files to add new content to it.
 */
public final class SemaFileExporter implements ISemaFileExporter {

    /**
     * Adds the contents of the given {@link Report} to the given recording data file.
     *
     * @param originalDataFileUri Path to the original recording data file
     * @param report              Report to be added to the recording
     * @throws IOException Error while reading or writing data file
     */
    @Override
    public void exportFile(URI originalDataFileUri, Report report) throws IOException {

        // Check data file
        final Path recordingFile = Paths.get(originalDataFileUri);
        // The type inferred from the file path must equal the report's recording type, otherwise
        // nothing is written.
        final ERecordingType recordingType = ERecordingType.fromPath(recordingFile);
        if (recordingType != report.getRecording().getRecordingType()) {
            throw new IOException("File data does not match expected type." + " Expected: " + report.getRecording().getRecordingType() + " but got " + recordingType);
        }

        // Write report into data file
        try (final SemaFile semaFile = new SemaFile(report.getRecording().getRecordingType(), recordingFile)) {
            // Add report data
            semaFile.addReport(report);
        }
    }

    @Override
    public String buildFileName(ERecordingType recordingType) {
        // A random UUID makes the name unique; the lower-case type name becomes the extension,
        // e.g. "<uuid>.restingecg". Locale.ROOT keeps lower-casing independent of the default
        // locale.
        final StringBuilder fileNameBuilder = new StringBuilder(UUID.randomUUID().toString());
        fileNameBuilder.append('.');
        fileNameBuilder.append(recordingType.name().toLowerCase(Locale.ROOT));
        return fileNameBuilder.toString();
    }
}
