/*
 * Writes a trend entry: the constructor picks an encoder and fills tagMap from a SignalMetaData2D
 * with the sampling time and its exponent, the trend ids, and the amplitude exponents and factors.
 * These are the items TrendFileReader reads back. writeStartTag writes the data start tag that
 * matches the encoder's class, which is the tag the reader uses to choose its decoder. writeValue
 * passes each sample list to that encoder.
 */
package ch.schiller.ecg.fileformat.sema.module.trend;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.encoding.CompactSampleEncoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.EEncoderType;
import ch.schiller.ecg.fileformat.sema.module.encoding.IEncoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw16BitEncoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw32BitEncoder;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.IOException;

/**
 * Writes trend files.
 */
public final class TrendFileWriter extends AbstractFileWriter<ISampleList2D> {

  /**
   * Largest number of samples in one data block; only the raw encoders receive it.
   */
  private static final int DEFAULT_BUFFER_SIZE = 1000;

  private final IEncoder<ISampleList2D> encoder;

  /**
   * Constructor.
   *
   * @param metaData sample metadata
   */
  public TrendFileWriter(final SignalMetaData2D metaData) {
    // Without an explicit type, the raw encoding is used.
    this(metaData, EEncoderType.RAW);
  }

  /**
   * Constructor.
   *
   * @param metaData    sample metadata
   * @param encoderType the encoder to use
   */
  public TrendFileWriter(final SignalMetaData2D metaData, final EEncoderType encoderType) {
    super(EFileType.TREND);
    encoder = createEncoder(encoderType, metaData, DEFAULT_BUFFER_SIZE);

    final long sampleTimeNano = metaData.getSamplingFrequency().getSampleDuration().toNanos();
    // Picks the unit in which the sample duration is stored; e.g. if it returns milliseconds for
    // 2,000,000 ns, the stored value becomes 2.
    final EResolution storeResolution = EResolution.NANO.getLowestResolutionWithoutLoss(sampleTimeNano);
    final int samplingTimeValue = (int) EResolution.NANO.convertToResolution(storeResolution, sampleTimeNano);

    // The value is written as a short, so anything above 32767 is rejected; no lower bound is
    // checked.
    if (samplingTimeValue > Short.MAX_VALUE) {
      throw new FileFormatException("Sampling time value too big: " + metaData.getSamplingFrequency());
    }
    tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME, (short) samplingTimeValue));
    // The reader turns this number back into a unit with EResolution.fromExponent.
    tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME_EXPONENT, (short) storeResolution.orderOfMagnitude()));

    // A single counter walks getSignalIds and getSignalMetaData together, so both must list the
    // signals in the same order.
    int index = 0;
    final short[] trends = new short[metaData.getSignalCount()];
    final short[] amplitudeExponents = new short[metaData.getSignalCount()];
    final short[] amplitudeFactors = new short[metaData.getSignalCount()];

    for (final ISignal signal : metaData.getSignalIds()) {
      // Ids, exponents and factors are narrowed to short, and larger values lose their upper bits.
      trends[index] = (short) signal.getId();
      amplitudeExponents[index] = (short) metaData.getSignalMetaData(index).getResolution().getExponent().orderOfMagnitude();
      amplitudeFactors[index] = (short) metaData.getSignalMetaData(index).getResolution().getFactor();
      index++;
    }
    // Written as a Short because the reader casts NUMBER_OF_TRENDS straight to Short.
    tagMap.add(new Item(EMetaDataTag.NUMBER_OF_TRENDS, (short) trends.length));
    tagMap.add(new Item(EMetaDataTag.TRENDS, trends));
    tagMap.add(new Item(EMetaDataTag.AMPLITUDE_EXPONENTS, amplitudeExponents));
    // Factors are always written, so the reader never has to fall back to factor 1 for these
    // files.
    tagMap.add(new Item(EMetaDataTag.AMPLITUDE_FACTORS, amplitudeFactors));
  }

  /**
   * Creates and returns the selected encoding writer.
   *
   * @param encoderType the encoding type
   * @param metaData    sample list metadata
   * @param bufferSize  maximum buffer size of a single data block (number of samples)
   * @return the created encoder
   */
  private IEncoder<ISampleList2D> createEncoder(final EEncoderType encoderType, final SignalMetaData2D metaData, final int bufferSize) {
    switch (encoderType) {
      case RAW:
        // Bit counts from 1 to 16 pick the 16-bit encoder; 0, a negative count or more than 16
        // pick the 32-bit one. E.g. 12 bits gives Raw16BitEncoder.
        if ((metaData.getSignalBandwidth().getBits() > 0) && (metaData.getSignalBandwidth().getBits() <= 16)) {
          return new Raw16BitEncoder(metaData, getByteOrder(), bufferSize);
        } else {
          return new Raw32BitEncoder(metaData, getByteOrder(), bufferSize);
        }
      case COMPACT:
        // The compact encoder is given only the byte order, with no metadata or buffer size.
        return new CompactSampleEncoder(getByteOrder());
      default:
        throw new UnsupportedOperationException(String.format("Unsupported encoding type %s", encoderType));
    }
  }

  @Override
  public void writeStartTag() throws IOException {
    // The start tag is chosen from the encoder's class, so an encoder type not listed here fails
    // at this point.
    if (encoder instanceof Raw16BitEncoder) {
      writeItem(new Item(EMetaDataTag.STARTTAG_TREND_DATA_16, null));
    } else if (encoder instanceof Raw32BitEncoder) {
      writeItem(new Item(EMetaDataTag.STARTTAG_TREND_DATA_32, null));
    } else if (encoder instanceof CompactSampleEncoder) {
      writeItem(new Item(EMetaDataTag.STARTTAG_TREND_DATA_COMPACT, null));
    } else {
      throw new UnsupportedOperationException(String.format("Unsupported encoder %s", encoder.getClass()));
    }
  }

  @Override
  protected void writeComplex(final EMetaDataTag tag, final Object value) throws IOException {
    // For the compact start tag only the header is written, with no value; the reader likewise
    // returns null for this tag.
    if (tag == EMetaDataTag.STARTTAG_TREND_DATA_COMPACT) {
      writeHeader(tag);
    } else {
      super.writeComplex(tag, value);
    }
  }

  @Override
  public void writeValue(final ISampleList2D value) throws IOException {
    encoder.encode(value, outputStream);
  }
}
