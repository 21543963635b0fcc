package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class provides access to the CTS norm data.
 *
 */
@ParametersAreNonnullByDefault
public enum ECTSNormData {

  CAL05000("CAL05000.CYC"),

  CAL10000("CAL10000.CYC"),

  CAL15000("CAL15000.CYC"),

  CAL20000("CAL20000.CYC"),

  CAL20002("CAL20002.CYC"),

  CAL20100("CAL20100.CYC"),

  CAL20110("CAL20110.CYC"),

  CAL20160("CAL20160.CYC"),

  CAL20200("CAL20200.CYC"),

  CAL20210("CAL20210.CYC"),

  CAL20260("CAL20260.CYC"),

  CAL20500("CAL20500.CYC"),

  CAL20502("CAL20502.CYC"),

  CAL30000("CAL30000.CYC"),

  CAL40000("CAL40000.CYC"),

  CAL50000("CAL50000.CYC"),

  ANE20000("ANE20000.CYC"),

  ANE20001("ANE20001.CYC"),

  ANE20002("ANE20002.CYC");

  /**
   * Constructor
   *
   * @param fileName the name of the CTS file
   */
  private ECTSNormData(String fileName) {
    this.fileName = fileName;
  }

  /**
   * The name of the file (used as resource name)
   */
  private final String fileName;

  /**
   * Loads the data source at 500 Hz.
   *
   * @param noise the noise to add to the CTS file data
   * @return the immutable data
   */
  @Nonnull
  public IImmutableSampleList2D loadData500Hz(ECTSNoise noise) {
    return loadData(SamplingFrequency._500HZ, noise);
  }

  /**
   * Loads the data source at 1 kHz.
   *
   * @param noise the noise to add to the CTS file data
   * @return the immutable data
   */
  @Nonnull
  public IImmutableSampleList2D loadData1kHz(ECTSNoise noise) {
    return loadData(SamplingFrequency._1000HZ, noise);
  }

  /**
   * Loads the data source.
   *
   * @param samplingFrequency the desired sampling frequency of the loaded data
   * @param noise the noise to add to the CTS file data
   * @return the immutable data
   */
  @Nonnull
  public IImmutableSampleList2D loadData(SamplingFrequency samplingFrequency, ECTSNoise noise) {
    try {
      // A new loader is created on every call, so the file is re-read and re-parsed each time.
      return new CTSDataLoader(samplingFrequency, noise, getDataSource()).loadData();
    } catch (IOException ex) {
      // The checked IOException is wrapped in an unchecked exception, so callers of the enum need
      // no throws clause.
      throw new IllegalStateException("Error while loading CTS norm data", ex);
    }
  }

  /**
   * Retrieves the URI which identifies the data source for the selected norm
   * data set
   *
   * @return the URI identifying the data source
   */
  @Nonnull
  public URI getDataSource() {
    try {
      // getResource returns null when the file is absent from the classpath, so a missing file
      // fails here with a NullPointerException rather than the IllegalStateException.
      return ECTSNormData.class.getClassLoader().getResource("ch/schiller/ecg/data/sample/" +
          fileName).toURI();
    } catch (URISyntaxException ex) {
      throw new IllegalStateException("CTS norm data are not properly packed into the application",
          ex);
    }
  }
}
