/*
 * Takes a report back out of an existing recording file, and tells from a path's extension alone
 * whether it may be such a file. removeReportData first checks that the file exists, then opens it
 * as a SemaFile of the caller's type and removes the report, passing the file's parent directory
 * along; the try block closes the SemaFile once removal returns.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.fileformat.sema.recordingtype.SemaFile;
import ch.schiller.ecg.fileformat.spi.ISemaFileImporter;
import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SemaFileImporter implements ISemaFileImporter {

    @Override
    public Report removeReportData(URI dataFileUri, ERecordingType recordingType) throws IOException {

        // Check data file
        final Path recordingFile = Paths.get(dataFileUri);

        // Fails before any SemaFile is opened, naming the missing file by its absolute path.
        if (!Files.exists(recordingFile)) {
            throw new NoSuchFileException(recordingFile.toAbsolutePath().toString());
        }

        // Take report out of data file
        try (final SemaFile semaFile = new SemaFile(recordingType, recordingFile)) {
            // Remove report data
            return semaFile.removeReport(recordingFile.getParent());
        }
    }

    /**
     * No file is opened; only the extension is checked.
     */
    public static boolean isPossibleSemaFile(Path path) {
        final String extension = IOUtils.getExtension(path);

        for (ERecordingType type : ERecordingType.values()) {
            // Whole-name match ignoring case, so an extension of restingecg matches RestingECG,
            // but a longer or shorter extension matches nothing.
            if (type.name().equalsIgnoreCase(extension)) {
                return true;
            }
        }

        return false;
    }
}
