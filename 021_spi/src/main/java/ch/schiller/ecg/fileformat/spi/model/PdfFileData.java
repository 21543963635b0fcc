package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.nio.file.Path;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * PDF file data.
 */
@ParametersAreNonnullByDefault
public class PdfFileData extends RecordingData {

    private final Path path;

    /**
     * Create new instance.
     *
     * @param path The pdf file path.
     */
    public PdfFileData(Path path) {
        this.path = path;
    }

    @Override
    public ERecordingType getRecordingType() {
        // Falls back to Unknown while no recording entity is attached, because the type comes from
        // the recording and not from the file.
        return getRecording() != null ? getRecording().getRecordingType() : ERecordingType.Unknown;
    }

    /**
     * Get the path of the pdf file.
     *
     * @return The path of the pdf file.
     */
    public Path getPath() {
        return this.path;
    }
}
