package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2DLoader;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.calc.GoldbergLeadCalculator;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.utils.IntegerList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link ISampleList2DLoader} for CTS (common test signal) files.
 *
 */
@ParametersAreNonnullByDefault
public final class CTSDataLoader implements ISampleList2DLoader {

  /**
   * The number of signals in the loaded CTS files
   */
  private static final int CTSFILE_SIGNAL_COUNT = 8;

  /**
   * The sampling frequency the signal shall be loaded with
   */
  private final SamplingFrequency samplingFrequency;

  /**
   * The noise to apply to the signal
   */
  private final ECTSNoise noiseType;

  /**
   * The data source to load
   */
  private final URI dataSource;

  /**
   * Constructor
   *
   * @param samplingFrequency the desired sampling frequency of the loaded data. Only 500 Hz and 1
   *          kHz are allowed as sampling frequencies.
   * @param noiseType the noise to apply to the data
   * @param dataSource the file to load
   */
  public CTSDataLoader(SamplingFrequency samplingFrequency, ECTSNoise noiseType,
      URI dataSource) {
    if (!SamplingFrequency._500HZ.equals(samplingFrequency)
        && !SamplingFrequency._1000HZ.equals(samplingFrequency)) {
      throw new IllegalArgumentException("Invalid sampling frequency for CTS loader: " +
          samplingFrequency);
    }
    this.samplingFrequency = samplingFrequency;
    this.noiseType = noiseType;
    this.dataSource = dataSource;
  }

  @Override
  public IImmutableSampleList2D loadData() throws IOException {
    IMutableSampleList2D sampleData;

    // Read signals
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.toURL()
        .openStream()))) {

      String headerLine = reader.readLine();
      if (headerLine == null) {
        throw new IOException("CTS file does not contain a header");
      }
      IntegerList headerData = convertToIntegerList(headerLine);
      // Header field 0 is the sample count and field 2 is the file sampling frequency. Field 1 is
      // not read here.
      int fileSampleCount = headerData.get(0);
      SamplingFrequency fileSampleFrequency = SamplingFrequency.fromHertz(headerData.get(2));

      sampleData = createSampleList(fileSampleFrequency, fileSampleCount);
      // The generator runs at the target frequency and is fed the target sample index. Its sample
      // index 0 also restarts the high-frequency random sequence.
      CTSNoiseGenerator noiseGenerator = new CTSNoiseGenerator(samplingFrequency,
          CTSFILE_SIGNAL_COUNT, noiseType);

      // Read and convert all signals from the file
      String dataLine;
      int sampleLine = 0;
      int sampleIdx = 0;
      while ((dataLine = reader.readLine()) != null) {
        if (shouldUseSample(sampleLine, fileSampleFrequency)) {
          IntegerList data = convertToIntegerList(dataLine);
          // If the file holds more usable lines than the header's sample count allows for, this
          // index runs past the list size.
          setData(sampleData, sampleIdx, data, noiseGenerator);
          sampleIdx++;
          if (SamplingFrequency._500HZ.equals(fileSampleFrequency)
              && SamplingFrequency._1000HZ.equals(samplingFrequency)) {
            // File sampling frequency == 500 Hz and local sampling frequency == 1 kHz
            // write each line twice
            setData(sampleData, sampleIdx, data, noiseGenerator);
            sampleIdx++;
          }
        }
        sampleLine++;
      }
    }

    // Calculate missing Goldberg leads (and more)
    GoldbergLeadCalculator goldbergLeadCalculator = new GoldbergLeadCalculator(sampleData
        .getMetaData(), sampleData.getMetaData(), GoldbergLeadCalculator.ESourceLeads.I_and_II);
    goldbergLeadCalculator.calculateSignals(sampleData, sampleData);

    // The list is handed over without a copy, which is safe because the local reference does not
    // escape this method.
    return ImmutableSampleList2D.createWithoutClone(sampleData);
  }

  /**
   * Helper method
   *
   * @param sampleLine the readline sequence counter
   * @param fileFrequency the file sampling frequency
   * @return true, if the line shall be used for processing
   */
  private boolean shouldUseSample(@Nonnegative int sampleLine, SamplingFrequency fileFrequency) {
    if (Objects.equals(fileFrequency, samplingFrequency)) {
      // File sampling frequency equals local sampling frequency -> use all lines
      return true;
    } else {
      if (SamplingFrequency._1000HZ.equals(fileFrequency)
          && SamplingFrequency._500HZ.equals(samplingFrequency)) {
        // File sampling frequency == 1kHz and local sampling frequency == 500 Hz
        // use ONLY ODD lines
        return ((sampleLine % 2) != 0);
      } else {
        // In all other cases use all lines
        return true;
      }
    }
  }

  /**
   * Helper method to convert a string line into a {@link IntegerList}
   *
   * @param fileLine the line to convert
   * @return the {@link IntegerList} with one element per number in the line
   */
  @Nonnull
  private IntegerList convertToIntegerList(String fileLine) {
    // 8 is only the starting capacity, matching the eight signals per data line.
    IntegerList integerList = new IntegerList(8);
    int numberStart = -1;
    for (int index = 0; index < fileLine.length(); index++) {
      char character = fileLine.charAt(index);

      // Every character up to and including space counts as a separator, so runs of tabs or spaces
      // collapse into one. Any other character, including a sign, is taken as part of a number,
      // and Integer.parseInt throws on malformed text.
      if (character <= ' ') {
        // whitespace, control character -> no iteration, just finish number string
        if (numberStart >= 0) {
          String number = fileLine.substring(numberStart, index);
          integerList.add(Integer.parseInt(number));
          numberStart = -1;
        }
      } else {
        // start of a number
        if (numberStart == -1) {
          numberStart = index;
        }
      }
    }

    // finish a number at the end of the line
    if (numberStart >= 0) {
      String number = fileLine.substring(numberStart);
      integerList.add(Integer.parseInt(number));
    }
    return integerList;
  }

  /**
   * Creates a data array which shall contain the CTS data
   *
   * @param fileFrequency the file sampling frequency
   * @param fileSampleCount the number of samples in the file
   * @return the data array
   */
  @Nonnull
  private IMutableSampleList2D createSampleList(SamplingFrequency fileFrequency,
      @Nonnegative int fileSampleCount) {
    ISignalBandwidth bandwidth;
    if (SamplingFrequency._500HZ.equals(samplingFrequency)) {
      // The upper bandwidth argument is doubled for the 1 kHz target. It follows the target
      // frequency, not the file frequency.
      bandwidth = SignalBandwidthFactory.create(32, 0, 200000);
    } else {
      bandwidth = SignalBandwidthFactory.create(32, 0, 400000);
    }
    SignalMetaData2D metaData = new SignalMetaData2D(bandwidth, EPowerlineFilter.OFF,
        Resolution.ONE_MICRO, samplingFrequency, ELeadConfiguration.Standard12.getSignals());

    int sampleCount = fileSampleCount;
    Duration dataDuration = fileFrequency.getSampleDuration().multipliedBy(sampleCount);
    // The sample count is scaled by duration. Example: 5000 samples at 1 kHz last 5 s, which gives
    // 2500 samples at 500 Hz. The division truncates, so any partial sample is dropped.
    sampleCount = (int) (dataDuration.toNanos() / samplingFrequency.getSampleDuration().toNanos());

    return MutableSampleArray2D.createFilledArray(metaData, sampleCount);
  }

  /**
   * Copies the data from one line of the CTS file to the data array
   *
   * @param sampleList the CTS data array
   * @param sampleIdx the index to write to (0-based)
   * @param values the values from one line in the CTS file
   * @param noiseGenerator the noise generator
   */
  private void setData(IMutableSampleList2D sampleList, @Nonnegative int sampleIdx,
      IntegerList values, CTSNoiseGenerator noiseGenerator) {
    SignalMetaData2D metaData = sampleList.getMetaData();

    // copy and add noise
    int valueI = values.get(0) + noiseGenerator.noise(sampleIdx, 0);
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_I), valueI);
    int valueII = values.get(1) + noiseGenerator.noise(sampleIdx, 1);
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_II), valueII);
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V1),
        values.get(2) + noiseGenerator.noise(sampleIdx, 2));
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V2),
        values.get(3) + noiseGenerator.noise(sampleIdx, 3));
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V3),
        values.get(4) + noiseGenerator.noise(sampleIdx, 4));
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V4),
        values.get(5) + noiseGenerator.noise(sampleIdx, 5));
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V5),
        values.get(6) + noiseGenerator.noise(sampleIdx, 6));
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_V6),
        values.get(7) + noiseGenerator.noise(sampleIdx, 7));

    // calculate the III signal as a bonus :-)
    sampleList.setValue(sampleIdx, metaData.getSignalIdx(EECGSignal.ECG_III), valueII - valueI);
  }
}
