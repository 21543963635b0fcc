/*
 * Reads a trend entry: readMetaData stores items in tagMap until it meets a trend data start tag,
 * then builds the matching decoder (raw 32-bit, raw 16-bit or compact) from the items collected so
 * far. getSampleListMetaData turns those items into one SignalMetaData per trend, all sharing a
 * single sampling frequency and bandwidth. readValue hands the input stream to that decoder, so
 * readMetaData must run first or decoder is still null. readComplex returns null for the compact
 * start tag instead of passing it to the base parsing.
 */
package ch.schiller.ecg.fileformat.sema.module.trend;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.SignalFactory;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.encoding.CompactSampleDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.IDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw16BitDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw32BitDecoder;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Trend file reader.
 */
public final class TrendFileReader extends AbstractFileReader<IMutableSampleList2D> {

  /**
   * Stays null until a data start tag is read; its being set is also what ends the metadata loop.
   */
  private IDecoder<IMutableSampleList2D> decoder;

  /**
   * Constructor.
   *
   * @param entryName SemaDir element path (in the directory)
   */
  public TrendFileReader(final Path entryName) {
    super(EFileType.TREND, entryName);
  }

  @Override
  protected void readMetaData() throws IOException {
    Item item;
    // The loop stops at the end of the items or as soon as a decoder exists, so nothing after the
    // start tag is taken in as metadata.
    while ((decoder == null) && ((item = readItem()) != null)) {
      // The item is stored before the switch, so every metadata item the decoder needs must come
      // before the start tag in the entry.
      tagMap.add(item);
      switch (item.getTag()) {
        case STARTTAG_TREND_DATA_32:
          decoder = new Raw32BitDecoder(getSampleListMetaData(false), getByteOrder());
          break;
        case STARTTAG_TREND_DATA_16:
          // Only this tag passes true, which gives the shared bandwidth 16 bits instead of 32.
          decoder = new Raw16BitDecoder(getSampleListMetaData(true), getByteOrder());
          break;
        case STARTTAG_TREND_DATA_COMPACT:
          decoder = new CompactSampleDecoder(getSampleListMetaData(false), getByteOrder());
          break;
        default:
          break;
      }
    }
  }

  /**
   * Extracts a {@link ch.schiller.ecg.data.sample.meta.SignalMetaData2D} from the current meta data items.
   *
   * @param is16Bit flag if sample values are represented as 16-bit
   * @return the contained {@link ch.schiller.ecg.data.sample.meta.SignalMetaData2D}
   */
  public SignalMetaData2D getSampleListMetaData(final boolean is16Bit) {
    // Used only as the list's initial capacity; the loop below counts on trends.length. Every item
    // read here except AMPLITUDE_FACTORS must be present, or getValue fails on null.
    final short numberOfTrends = (Short) getMetaDataItem(EMetaDataTag.NUMBER_OF_TRENDS).getValue();
    final short[] trends = (short[]) getMetaDataItem(EMetaDataTag.TRENDS).getValue();
    final byte samplingTimeExponent = ((Number) getMetaDataItem(EMetaDataTag.SAMPLING_TIME_EXPONENT).getValue()).byteValue();
    final long samplingTime = ((Number) getMetaDataItem(EMetaDataTag.SAMPLING_TIME).getValue()).intValue();
    // The stored value is scaled from its own exponent's unit to nanoseconds; e.g. a value of 2 in
    // a millisecond unit becomes 2,000,000 ns.
    final BigDecimal sampleTimeNanos = EResolution.fromExponent(samplingTimeExponent).convertToResolution(EResolution.NANO, BigDecimal.valueOf(samplingTime));
    // longValue drops any fractional nanoseconds before the duration is built.
    final SamplingFrequency samplingFrequency = SamplingFrequency.fromSampleDuration(Duration.ofNanos(sampleTimeNanos.longValue()));
    final short[] amplitudeExponents = (short[]) getMetaDataItem(EMetaDataTag.AMPLITUDE_EXPONENTS).getValue();
    short[] amplitudeFactors = null;
    if (getMetaDataItem(EMetaDataTag.AMPLITUDE_FACTORS) != null) {
      amplitudeFactors = (short[]) getMetaDataItem(EMetaDataTag.AMPLITUDE_FACTORS).getValue();
    }

    // Both cutoff arguments are fixed at -1 because this reader takes no cutoff items, and the one
    // bandwidth object is reused for every trend.
    final ISignalBandwidth signalBandwidth = SignalBandwidthFactory.create((short) (is16Bit ? 16 : 32), -1, -1);

    final List<SignalMetaData> signalArray = new ArrayList<>(numberOfTrends);

    // amplitudeExponents, and amplitudeFactors when present, are indexed in step with trends and
    // must be at least as long.
    for (int index = 0; index < trends.length; index++) {
      // Uses the OrUnknown lookup, unlike the wave reader's lookupSignal.
      final ISignal signal = SignalFactory.getInstance().lookupSignalOrUnknown(trends[index]);

      final EResolution exponent = EResolution.fromExponent((byte) amplitudeExponents[index]);

      // Without an AMPLITUDE_FACTORS item each trend gets factor 1, so the resolution is 1 times
      // its exponent.
      final int factor = (amplitudeFactors != null) ? amplitudeFactors[index] : 1;

      // Trends are always described with the powerline filter OFF.
      signalArray.add(new SignalMetaData(signal, signalBandwidth, EPowerlineFilter.OFF, Resolution.create(factor, exponent), samplingFrequency));
    }
    return new SignalMetaData2D(signalArray);
  }

  @Override
  protected Object readComplex(final EMetaDataTag tag, final short dataLength) throws IOException {
    if (tag == EMetaDataTag.STARTTAG_TREND_DATA_COMPACT) {
      return null;
    }
    return super.readComplex(tag, dataLength);
  }

  @Override
  public IMutableSampleList2D readValue() throws IOException {
    return decoder.decode(inputStream);
  }
}
