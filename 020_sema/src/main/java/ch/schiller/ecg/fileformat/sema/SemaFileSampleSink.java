/*
 * Streams pushed ECG sample blocks into a temporary SEMA3 archive and returns a read-only sample
 * list backed by that file. The archive, its wave writer and an in-memory marker map are created
 * on the first push or at close. Each push writes samples straight through the wave writer and
 * records non-zero markers under their running sample index. close finishes the wave entry, writes
 * all markers into a separate marker entry, closes the archive and returns a SampleList2D, which
 * reloads samples from the file on demand and can move the file to its final place.
 * closeAndDiscard deletes the file instead, and after either close method further pushes are
 * rejected.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.sample.AbstractSampleList2D;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.sink.ISampleSink;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.marker.Marker;
import ch.schiller.ecg.fileformat.sema.module.marker.MarkerFileWriter;
import ch.schiller.ecg.fileformat.sema.module.wave.LazySampleList2DLoader;
import ch.schiller.ecg.fileformat.sema.module.wave.WaveFileWriter;
import ch.schiller.ecg.fileformat.sema.recordingtype.SemaFile;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.utils.AbstractIntMap;
import ch.schiller.ecg.utils.IntIntMap;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SemaFileSampleSink implements ISampleSink {
    private static final Logger LOG = LoggerFactory.getLogger(SemaFileSampleSink.class);
    private final SignalMetaData2D metaData;
    private final Path cacheFile;
    private final ERecordingType recordingType;
    /**
     * Set by either close method even when it fails; pushData and close both check it.
     */
    private boolean closed;

    // lazy initialised part
    private SemaFile semaFile;
    /**
     * Both entry paths are resolved during initialization because close needs them to build the
     * returned list, although the marker entry is only written at close.
     */
    private Path rhythmDataPath;
    private WaveFileWriter waveWriter;
    private Path markerDataPath;
    /**
     * Total samples pushed so far; it is the offset that turns a block-local index into an index
     * over the whole recording.
     */
    private int sampleCount;
    /**
     * Sparse map from absolute sample index to non-zero marker value, held in memory until close
     * writes it out.
     */
    private IntIntMap markerMap;

    public SemaFileSampleSink(SignalMetaData2D metaData, ERecordingType recordingType, Path tempDir) {
        this.metaData = metaData;
        this.recordingType = recordingType;
        // Random UUID plus the lower-cased recording type name, e.g. <uuid>.restingecg for
        // RestingECG, so sinks sharing one temp directory do not collide; the file itself is not
        // created here.
        this.cacheFile = tempDir.resolve(String.format("%s.%s", UUID.randomUUID(), recordingType.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Runs once, from the first pushSamples or from close, detected by semaFile being null; the
     * wave start tag is written here before any samples arrive.
     */
    private void initialize() throws IOException {
        LOG.debug("Initialize sema3 cache file: {}", cacheFile);
        semaFile = new SemaFile(recordingType, cacheFile);
        rhythmDataPath = semaFile.getEntryPath(semaFile.getRoot(), EFileType.WAVE.getTypeId(), 1);
        markerDataPath = semaFile.getEntryPath(semaFile.getRoot(), EFileType.MARKER.getTypeId(), 1);

        waveWriter = createRhythmWriter();
        waveWriter.writeStartTag();
        markerMap = new IntIntMap(5_000);
    }

    /**
     * The wave entry's stream is buffered, and the returned writer is closed later by close or
     * closeAndDiscard.
     */
    private WaveFileWriter createRhythmWriter() throws IOException {
        WaveFileWriter rhythmWriter = new WaveFileWriter(EUnit.Volt,
            metaData, 50);
        rhythmWriter.initialize(new DataOutputStream(new BufferedOutputStream(
            Files.newOutputStream(semaFile.getEntryPath(semaFile.getRoot(), EFileType.WAVE.getTypeId(), 1)))));
        return rhythmWriter;
    }

    /**
     * Only called from storeMarkers at close, so the marker entry is written in one go once all
     * samples are known.
     */
    private MarkerFileWriter createMarkerWriter() throws IOException {
        MarkerFileWriter markerWriter = new MarkerFileWriter(metaData);
        markerWriter.initialize(new DataOutputStream(new BufferedOutputStream(
            Files.newOutputStream(semaFile.getEntryPath(semaFile.getRoot(), EFileType.MARKER.getTypeId(), 1)))));

        return markerWriter;
    }

    public SignalMetaData2D getMetaData() {
        return metaData;
    }

    /**
     * Samples are written before markers because pushSamples performs the lazy initialization that
     * creates markerMap, and pushMarkers must see sampleCount before this block is added to it.
     */
    public void pushData(ISampleList2D samples) {
        if (!samples.getMetaData().equals(metaData))
            throw new IllegalArgumentException("Sample data meta data not compatible with sink");
        if (closed)
            throw new IllegalStateException("Sema file is already closed, push not possible");

        pushSamples(samples);
        pushMarkers(samples);
        sampleCount += samples.getSampleCount();
    }

    /**
     * IOException is wrapped as IllegalStateException because pushData declares no checked
     * exceptions.
     */
    private void pushSamples(ISampleList2D samples) {
        try {
            if (semaFile == null)
                initialize();
            waveWriter.writeValue(samples);
        } catch (IOException ex) {
            throw new IllegalStateException("Error while writing to sample cache", ex);
        }
    }

    private void pushMarkers(ISampleList2D samples) {
        for (int sampleIdx = 0; sampleIdx < samples.getSampleCount(); sampleIdx++) {
            int markerValue = samples.getMarkerValue(sampleIdx);
            // Zero means no marker. Keys are absolute: after a first block of 100 samples, a
            // marker at index 3 of the second block is stored under 103.
            if (markerValue != 0)
                markerMap.put((sampleCount + sampleIdx), markerValue);
        }
    }

    /**
     * An empty sink is still initialized here, so the returned list points at a real archive. The
     * wave writer is closed before markers are written and the archive is closed last. The finally
     * block marks the sink closed even when writing fails, so a failed close cannot be retried.
     */
    public IImmutableSampleList2D close() {
        if (closed) throw new IllegalStateException("Duplicate close call, Sema file is already closed");
        try {
            if (semaFile == null)
                initialize();

            waveWriter.close();
            storeMarkers();

            semaFile.close();
        } catch (IOException ex) {
            throw new IllegalStateException("Error while writing to sample cache", ex);
        } finally {
            semaFile = null;
            closed = true;
        }

        // The count comes from the sink's own tally rather than from re-reading the file.
        return new SampleList2D(metaData, sampleCount, cacheFile, rhythmDataPath.toString(), markerDataPath.toString());
    }

    /**
     * Works whether or not data was pushed; when nothing was pushed the null check skips the wave
     * writer. It does not check closed.
     */
    @Override
    public void closeAndDiscard() {
        LOG.debug("Discard SEMA3 cache file: {}", cacheFile);
        try {
            if (waveWriter != null) {
                waveWriter.close();
                waveWriter = null;
            }

            IOUtils.closeQuietly(semaFile);
            Files.deleteIfExists(cacheFile);
        } catch (IOException ex) {
            throw new IllegalStateException("Error while writing to sample cache", ex);
        } finally {
            closed = true;
        }
    }

    /**
     * Keys are visited in the map's own iteration order and each value is looked up again;
     * try-with-resources closes the marker writer before semaFile.close runs.
     */
    private void storeMarkers() throws IOException {
        try (MarkerFileWriter writer = createMarkerWriter()) {
            writer.writeStartTag();
            for (AbstractIntMap.KeyIterator keyIterator = markerMap.keyIterator(); keyIterator.hasNext(); ) {
                int sampleIdx = keyIterator.next();
                int markerValue = markerMap.get(sampleIdx);
                writer.writeValue(new Marker(sampleIdx, markerValue));
            }
        }
    }

    /**
     * Read-only view over a finished cache file; only sampleCount is held directly, while values,
     * states and markers come from getData.
     */
    public static final class SampleList2D extends AbstractSampleList2D implements IImmutableSampleList2D {
        private final int sampleCount;
        private String rhythmPath;
        private String markerPath;
        /**
         * The soft reference lets the garbage collector drop loaded sample data under memory
         * pressure; getData then reloads it from the file.
         */
        private SoftReference<IImmutableSampleList2D> sampleData = new SoftReference<>(null);
        private Path cacheFile;

        public SampleList2D(SignalMetaData2D metaData, int sampleCount, Path cacheFile, String rhythmPath,
                            String markerPath) {
            super(metaData);
            this.sampleCount = sampleCount;
            this.cacheFile = cacheFile;
            this.rhythmPath = rhythmPath;
            this.markerPath = markerPath;
        }

        public Path getCacheFile() {
            return cacheFile;
        }

        /**
         * Moves the archive, then, if the file name changed, renames the entries inside it to the
         * new base name and updates the stored entry paths so getData still finds them. Example:
         * moving to rec1.sema gives prefix rec1, and an entry old.ext becomes rec1.ext. cacheFile
         * is updated only at the end.
         */
        public void moveFile(Path targetPath) throws IOException {
            Files.move(cacheFile, targetPath);

            String fileName = targetPath.getFileName().toString();
            if (!Objects.equals(cacheFile.getFileName().toString(), fileName)) {
                // Only the last extension is dropped; a name without a dot is used whole.
                String prefix = (fileName.lastIndexOf('.') != -1) ? fileName.substring(0, fileName.lastIndexOf('.'))
                    : fileName;

                try (FileSystem inputFileSystem = SemaFileSystemCache.openZipFileSystem(targetPath, null)) {
                    Path root = inputFileSystem.getRootDirectories().iterator().next();
                    renameRecursive(root, prefix);
                    // Recomputed with the same prefix-plus-extension rule renameRecursive applied,
                    // and kept as strings because the zip file system is closed when the try ends.
                    rhythmPath = root.resolve(rhythmPath).resolveSibling(prefix + "." + IOUtils.getExtension(root.resolve(rhythmPath))).toString();
                    markerPath = root.resolve(markerPath).resolveSibling(prefix + "." + IOUtils.getExtension(root.resolve(markerPath))).toString();
                }
            }

            cacheFile = targetPath;
        }

        /**
         * Each entry takes the name prefix plus its own extension, so two entries with the same
         * extension in one directory map to one target. For a directory, one with the new name is
         * created and the original's contents are handled recursively.
         */
        private static void renameRecursive(final Path inputPath, final String prefix) throws IOException {
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(inputPath)) {
                for (Path inputFile : directoryStream) {
                    final Path outputFile = inputPath.resolve(prefix + "." + IOUtils.getExtension(inputFile));
                    if (Files.isDirectory(inputFile)) {
                        Files.createDirectories(outputFile);
                        renameRecursive(inputFile, prefix);
                    } else {
                        Files.move(inputFile, outputFile);
                    }
                }
            }
        }

        /**
         * Synchronized on the list so concurrent readers load the file only once each time the
         * soft reference is empty; load failures surface as IllegalStateException.
         */
        private IImmutableSampleList2D getData() {
            synchronized (this) {
                IImmutableSampleList2D data = this.sampleData.get();
                if (data == null) {
                    try {
                        data = new LazySampleList2DLoader(cacheFile, rhythmPath, markerPath)
                            .loadData();

                        // remember data in the data field
                        this.sampleData = new SoftReference<>(data);
                    } catch (IOException ex) {
                        throw new IllegalStateException("Error while loading sample list", ex);
                    }
                }

                return data;
            }
        }

        @Override
        public int getValue(int sampleIdx, int signalIdx) {
            return getData().getValue(sampleIdx, signalIdx);
        }

        @Override
        public byte getState(int sampleIdx, int signalIdx) {
            return getData().getState(sampleIdx, signalIdx);
        }

        @Override
        public int getMarkerValue(int sampleIdx) {
            return getData().getMarkerValue(sampleIdx);
        }

        /**
         * Answers from the stored count without loading the file.
         */
        @Override
        public int getSampleCount() {
            return sampleCount;
        }

        /**
         * Returns itself rather than a copy.
         */
        @Override
        public IImmutableSampleList2D cloneReadOnly() {
            return this;
        }
    }
}
