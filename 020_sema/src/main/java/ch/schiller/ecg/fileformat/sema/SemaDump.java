package ch.schiller.ecg.fileformat.sema;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.Sample;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.event.EventFileReader;
import ch.schiller.ecg.fileformat.sema.module.marker.Marker;
import ch.schiller.ecg.fileformat.sema.module.marker.MarkerFileReader;
import ch.schiller.ecg.fileformat.sema.module.meas.MeasurementFileReader;
import ch.schiller.ecg.fileformat.sema.module.trend.TrendFileReader;
import ch.schiller.ecg.fileformat.sema.module.wave.WaveFileReader;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints Recoding (zipped) File contents.
 */
public final class SemaDump {

    //------------------------------------------------------
    // Helper constants
    //------------------------------------------------------

    /**
     * Format for string block below data block header/meta data content (the actual values)
     */
    private static final String SECTION_DATA = "----------  DATA ";

    /**
     * Format for string block starting the meta data comment section (the first string group in the block)
     */
    private static final String SECTION_METADATA = "----------  METADATA ";

    /**
     * Prefix for the header lines of a data block
     */
    private static final String DELIMITER = "**********  ";

    /**
     * Format for string/lines of a Data Block for it distinct from other block data
     */
    private static final String LINE_DELIMITER = "********************************************************************************";

    //------------------------------------------------------
    // Helper Objects
    //------------------------------------------------------

    /**
     * Output target
     */
    private final PrintWriter writer;

    /**
     * Path to the recording zip file.
     */
    private final Path recordingFile;  // Path to the recording zip file.

    //------------------------------------------------------
    // Method
    //------------------------------------------------------

    /**
     * Set output target
     *
     * @param recordingFile Path to the recording zip file.
     * @param writer        Target where to write the recording data
     */
    public SemaDump(Path recordingFile, Writer writer) {
        this.recordingFile = recordingFile;
        this.writer = new PrintWriter(writer);
    }

    /**
     * Writes the given recording file content to the internal output stream.
     *
     * @param fileName Name of the content file
     * @param handler  Content file access handler
     */
    private <T> void printMetaDataHeader(Path fileName, AbstractFileReader<T> handler) {
        writer.println(LINE_DELIMITER);
        writer.println(DELIMITER + "File:         " + fileName);
        writer.println(DELIMITER + "Content:      " + handler.getDataType());
        writer.println(DELIMITER + "ByteOrder:    " + handler.getByteOrder());
        writer.println(DELIMITER + "Spec-Version: " + handler.getSpecificationVersion());
        writer.println(DELIMITER + "Impl-Version: " + handler.getImplementationVersion());

        writer.println(SECTION_METADATA);
        for (final Item item : handler.getMetaData()) {
            writer.println(item);
        }
    }

    /**
     * Writes the (zip) file directory content to the internal stream.
     *
     * @param contentList List of zip Content
     */
    private void printContent(List<Path> contentList) {
        writer.println(LINE_DELIMITER);
        writer.println(DELIMITER + "Dump: " + recordingFile);
        writer.println(LINE_DELIMITER);
        contentList.forEach(writer::println);
        writer.println(LINE_DELIMITER);
        writer.println(LINE_DELIMITER);
    }

    //------------------------------------------------------
    // Handler to read event file content
    //------------------------------------------------------

    /**
     * Event handler.
     *
     * @param eventFile Path to the event file to be read.
     */
    private void printEvent(Path eventFile) throws IOException {
        try (EventFileReader fileReaderHandlerEvent = new EventFileReader(eventFile,
                ERecordingType.fromPath(recordingFile))) {
            fileReaderHandlerEvent.initialize(new DataInputStream(new BufferedInputStream(Files.newInputStream(eventFile))));
            printMetaDataHeader(eventFile, fileReaderHandlerEvent);

            writer.println(SECTION_DATA);
            // readValue returns null at end of data, which ends the loop; records are printed in
            // file order.
            for (Event event = fileReaderHandlerEvent.readValue(); event != null; event = fileReaderHandlerEvent.readValue()) {
                writer.println(event);
            }
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Handler to read wave file content
    //------------------------------------------------------

    /**
     * Wave data handler.
     *
     * @param waveFile Path to the wave file to be read.
     */
    private void printWave(Path waveFile) throws IOException {
        try (WaveFileReader waveDataReader = new WaveFileReader(waveFile)) {
            waveDataReader.initialize(new DataInputStream(new BufferedInputStream(Files.newInputStream(waveFile))));
            printMetaDataHeader(waveFile, waveDataReader);

            this.writer.println(SECTION_DATA); // Add data decoration
            ISampleList2D waveSamples = waveDataReader.readValue();

            // Only the first five samples (all signals of each) are printed, to keep the dump
            // short; the total count follows. With 1000 samples and 3 signals, 15 values are
            // listed, then "(Count: 1000)".
            int samples = Math.min(5, waveSamples.getSampleCount());
            List<Sample> waveSampleList = new ArrayList<>();
            for (int sampleIdx = 0; sampleIdx < samples; sampleIdx++) {
                for (int signalIdx = 0; signalIdx < waveSamples.getSignalCount(); signalIdx++) {
                    waveSampleList.add(new Sample(waveSamples.getValue(sampleIdx, signalIdx),
                            waveSamples.getState(sampleIdx, signalIdx)));
                }
            }
            this.writer.printf("%s...%n(Count: %d)%n", waveSampleList,
                    waveSamples.getSampleCount());
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Handler to read trend file content
    //------------------------------------------------------

    /**
     * Trend data handler.
     *
     * @param trendFile Path to the trend file to be read.
     */
    private void printTrend(Path trendFile) throws IOException {
        try (TrendFileReader trendFileReader = new TrendFileReader(trendFile)) {
            trendFileReader.initialize(new DataInputStream(new BufferedInputStream(Files.newInputStream(trendFile))));
            printMetaDataHeader(trendFile, trendFileReader);

            this.writer.println(SECTION_DATA); // Add data decoration
            ISampleList2D trendSamples = trendFileReader.readValue();

            // As for waves, only the first five samples are listed, followed by the full sample
            // count.
            int samples = Math.min(5, trendSamples.getSampleCount());
            List<Sample> waveSampleList = new ArrayList<>();
            for (int sampleIdx = 0; sampleIdx < samples; sampleIdx++) {
                for (int signalIdx = 0; signalIdx < trendSamples.getSignalCount(); signalIdx++) {
                    waveSampleList.add(new Sample(trendSamples.getValue(sampleIdx, signalIdx),
                            trendSamples.getState(sampleIdx, signalIdx)));
                }
            }
            this.writer.printf("%s... (Count: %d)%n", waveSampleList,
                    trendSamples.getSampleCount());
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Handler to read marker file content
    //------------------------------------------------------

    /**
     * Marker data handler.
     *
     * @param markerFile Path to the marker file to be read.
     */
    private void printMarker(Path markerFile) throws IOException {
        try (MarkerFileReader markerReader = new MarkerFileReader(markerFile)) {
            markerReader.initialize(new DataInputStream(new BufferedInputStream(Files.newInputStream(markerFile))));
            printMetaDataHeader(markerFile, markerReader);

            writer.println(SECTION_DATA);
            // Reads markers until readValue returns null.
            for (Marker marker = markerReader.readValue(); marker != null; marker = markerReader.readValue()) {
                writer.println(marker);
            }
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Handler to read measurement file content
    //------------------------------------------------------

    /**
     * Measurement data handler.
     *
     * @param measurementFile Path to the measurement file to be read.
     */
    private void printMeas(Path measurementFile) throws IOException {
        try (MeasurementFileReader fileReaderHandlerMeas = new MeasurementFileReader(measurementFile)) {
            fileReaderHandlerMeas.initialize(new DataInputStream(new BufferedInputStream(Files.newInputStream(measurementFile))));
            printMetaDataHeader(measurementFile, fileReaderHandlerMeas);

            writer.println(SECTION_DATA);
            // Reads measurements until readValue returns null.
            for (Measurement measurement = fileReaderHandlerMeas.readValue(); measurement != null; measurement = fileReaderHandlerMeas.readValue()) {
                writer.println(measurement);
            }
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Handler to print patient-demographic file content
    //------------------------------------------------------

    /**
     * Print patient demographics from file
     *
     * @param patientFile File with patient demographics
     * @throws IOException Error while reading from file
     */
    private void printPatientDemographics(Path patientFile) throws IOException {
        // A missing file produces no output at all rather than an error.
        if (Files.exists(patientFile)) {
            writer.println(LINE_DELIMITER);
            writer.println(DELIMITER + "Patient  :  " + patientFile);
            writer.println();
            final byte[] fileData = Files.readAllBytes(patientFile);
            // The file content is decoded as UTF-8 and printed unchanged, without an added line
            // break, so the delimiter may follow on the same line.
            writer.print(new String(fileData, 0, fileData.length, "UTF8"));
            writer.println(LINE_DELIMITER);
        }
    }

    /**
     * Print data from miscellaneous file
     *
     * @param miscellaneousFile File with miscellaneous data
     * @throws IOException Error while reading from file
     */
    private void printMiscellaneous(Path miscellaneousFile) throws IOException {
        if (Files.exists(miscellaneousFile)) {
            writer.println(LINE_DELIMITER);
            writer.println(DELIMITER + "Misc  :  " + miscellaneousFile);
            writer.println();
            // Only the size is printed; the miscellaneous content itself is not decoded.
            writer.println("Miscellaneous datasize : " + Files.size(miscellaneousFile) + " bytes");
            writer.println(LINE_DELIMITER);
        }
    }

    /**
     * Print content of the recording zip file manifest
     *
     * @param manifestFile File containing the manifest
     * @throws IOException Error while reading / writing from/to file
     */
    private void printManifest(Path manifestFile) throws IOException {
        if (Files.exists(manifestFile)) {
            writer.println(LINE_DELIMITER);
            writer.println(DELIMITER + "Manifest  :  " + manifestFile);
            writer.println();
            final byte[] fileData = Files.readAllBytes(manifestFile);
            // The manifest is printed as UTF-8 text, like the patient file.
            writer.print(new String(fileData, 0, fileData.length, "UTF8"));
            writer.println(LINE_DELIMITER);
        }
    }

    //------------------------------------------------------
    // Common methods
    //------------------------------------------------------

    /**
     * Write the content of the given (zip) recording file to the internal stream.
     */
    public void dumpInfo() throws IOException {

        // A null class loader means only installed providers are used to open the zip as a file
        // system; it is closed before the final flush.
        try (FileSystem recordingZipFS = FileSystems.newFileSystem(recordingFile, (ClassLoader) null)) {
            List<Path> contentList = new ArrayList<>();
            // Only the first root directory is walked, which a zip file system provides as its
            // single root.
            getFileSystemContent(recordingZipFS.getRootDirectories().iterator().next(), contentList);
            printContent(contentList);
            for (final Path file : contentList) {  // Process each content of zip file
                // A failure in one entry is written to the output and the loop continues, so one
                // unreadable entry does not stop the rest of the dump.
                try {
                    dumpFileContents(file);
                } catch (Exception ex) {
                    this.writer.printf("Error while dumping content for %s: %s%n", file, ex);
                }
            }
        }
        // PrintWriter buffers output and the wrapped writer is never closed here, so the flush
        // makes the dump visible to the caller.
        this.writer.flush();
    }

    /**
     * Dispatch is by keyword in the entry's own extension (such as wave1 or event), not in the
     * recording's name, and the first match wins; entries matching no keyword are skipped silently.
     */
    private void dumpFileContents(Path file) throws IOException {
        final String extension = IOUtils.getExtension(file);
        if (extension.contains("event")) {
            printEvent(file);
        } else if (extension.contains("wave")) {
            printWave(file);
        } else if (extension.contains("trend")) {
            printTrend(file);
        } else if (extension.contains("marker")) {
            printMarker(file);
        } else if (extension.contains("meas")) {
            printMeas(file);
        } else if (extension.contains("misc")) {
            printMiscellaneous(file);
        } else if (extension.contains("patient")) {
            printPatientDemographics(file);
        } else if (extension.contains("manifest")) {
            printManifest(file);
        }
    }

    /**
     * Collect recursively all file specific data within the given directory.
     *
     * @param path        The recording directory of till where the contents should be collected.
     * @param contentList Recursively computed (zip) content
     */
    private void getFileSystemContent(Path path, List<Path> contentList) throws IOException {
        // Walks depth first; directories are descended into and never listed themselves, so
        // contentList holds only regular entries, in stream order.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(path)) {
            for (final Path file : directoryStream) {
                if (Files.isDirectory(file)) {
                    getFileSystemContent(file, contentList);
                } else {
                    contentList.add(file);
                }
            }
        }
    }
}
