package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.pdms.model.Recording;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Report information.
 */
public final class Report {
    /**
     * Fixed at construction. Only the constructor decides whether this is SEMA3 data.
     */
    private final boolean sema3Data;

    private final List<Path> pdfFiles;

    private Path referenceFile;

    private Recording recording;

    /**
     * Create empty instance without SEMA3 data.
     */
    public Report() {
        this.sema3Data = false;
        this.pdfFiles = new ArrayList<>();
    }

    /**
     * Create new instance.
     *
     * @param sema3Data Flag to indicate, if the report is from a SEMA3 recording.
     */
    public Report(boolean sema3Data) {
        this.sema3Data = sema3Data;
        this.pdfFiles = new ArrayList<>();
    }

    /**
     * Get the list of attached pdf files.
     *
     * @return The list of attached pdf files.
     */
    public List<Path> getPdfFiles() {
        // Returns the live list, so adding through it has the same effect as addPdfFile.
        return this.pdfFiles;
    }

    /**
     * Add a pdf file to the report.
     *
     * @param pdfFile The pdf file to add.
     */
    public void addPdfFile(Path pdfFile) {
        // Duplicates are kept, and no null check is made.
        this.pdfFiles.add(pdfFile);
    }

    /**
     * Get the reference file information.
     *
     * @return The reference file information.
     */
    public Path getReferenceFile() {
        return this.referenceFile;
    }

    /**
     * Set the reference file information.
     *
     * @param referenceFile The reference file information.
     */
    public void setReferenceFile(Path referenceFile) {
        this.referenceFile = referenceFile;
    }

    /**
     * Get the recording information.
     *
     * @return The recording information.
     */
    public Recording getRecording() {
        return this.recording;
    }

    /**
     * Set the recording information.
     *
     * @param recording The recording information.
     */
    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    /**
     * Get the flag to indicate, if the report contains SEMA3 data.
     *
     * @return <b>true</b>, if the report contains SEMA3 data, <b>false</b> else.
     */
    public boolean containsSema3Data() {
        return this.sema3Data;
    }

}
