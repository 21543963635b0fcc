package ch.schiller.ecg.fileformat.sema.module.wave;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2DLoader;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.SemaFileSystemCache;
import ch.schiller.ecg.fileformat.sema.module.marker.MarkerFileReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Lazy wave sample loader.
 */
public final class LazySampleList2DLoader implements ISampleList2DLoader {

  /**
   * Recording ZIP file path.
   */
  private final Path recordingZipFile;

  /**
   * Wave file name within the .sema archive file.
   */
  private final String waveFilePath;

  /**
   * Optional marker file name within the .sema archive file.
   */
  private final String markerFilePath;

  /**
   * Creates a new {@link ISampleList2DLoader} instance.
   *
   * @param recordingZipFile path to the recording ZIP file
   * @param waveFilePath     inner wave file entry name
   * @param markerFilePath   inner marker file entry name, may be {@code null}
   */
  public LazySampleList2DLoader(final Path recordingZipFile, final String waveFilePath, @Nullable final String markerFilePath) {
    // The marker path may be null, in which case no markers are attached.
    this.recordingZipFile = Objects.requireNonNull(recordingZipFile);
    this.waveFilePath = Objects.requireNonNull(waveFilePath);
    this.markerFilePath = markerFilePath;
  }

  /**
   * Extracts and loads the recorded sample data.
   *
   * @return the read samples
   * @throws IOException file read related exception
   */
  @Override
  public IImmutableSampleList2D loadData() throws IOException {
    IMutableSampleList2D lazyLoadedData;
    // The archive is opened only for this call and closed on exit, so all entries must be read
    // inside this block.
    try (final FileSystem zipFile = SemaFileSystemCache.openZipFileSystem(recordingZipFile, new HashMap<>())) {
      // The first root directory is taken as the archive root; entry names resolve against it.
      final Path zipRoot = zipFile.getRootDirectories().iterator().next();
      // Markers are read after the wave, because they are added into the sample list the wave
      // produced.
      lazyLoadedData = readWave(zipRoot);
      if (markerFilePath != null) {
        readMarker(zipRoot, lazyLoadedData);
      }
    }
    // The mutable list was created locally and is not shared, so it is wrapped without copying.
    return ImmutableSampleList2D.createWithoutClone(lazyLoadedData);
  }

  /**
   * Reads the wave data from disk.
   *
   * @param zipRoot zip root path
   * @return the retrieved mutable wave data
   * @throws IOException file read related exception
   */
  private IMutableSampleList2D readWave(final Path zipRoot) throws IOException {
    final Path dataPathInZip = zipRoot.resolve(waveFilePath);
    // Both the reader and the stream are closed on exit, even if decoding fails.
    try (final WaveFileReader dataReader = new WaveFileReader(dataPathInZip);
         final DataInputStream zipStream = new DataInputStream(new BufferedInputStream(Files.newInputStream(dataPathInZip)))) {
      // initialize must come before readValue, so that the metadata is parsed and a decoder is
      // chosen.
      dataReader.initialize(zipStream);
      return dataReader.readValue();
    }
  }

  /**
   * Reads the marker data from disk.
   *
   * @param zipRoot        zip root path
   * @param lazyLoadedData destination sample list
   * @throws IOException file read related exception
   */
  private void readMarker(final Path zipRoot, final IMutableSampleList2D lazyLoadedData) throws IOException {
    final Path markerPathInZip = zipRoot.resolve(markerFilePath);
    try (final MarkerFileReader markerReader = new MarkerFileReader(markerPathInZip);
         final DataInputStream zipStream = new DataInputStream(new BufferedInputStream(Files.newInputStream(markerPathInZip)))) {
      markerReader.initialize(zipStream);
      markerReader.readAll(lazyLoadedData);
    }
  }
}
