package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.ReferenceData;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * A single method, so a lambda or method reference can serve as the implementation.
 */
@FunctionalInterface
public interface IReferenceFileLoader {
  /**
   * Load the {@link ReferenceData} at the specified path.
   *
   * @param referenceFile          The reference file to open
   */
  ReferenceData loadReferenceData(@Nonnull final Path referenceFile) throws IOException;
}
