/*
 * Reads a wave entry with the same flow as the trend reader: metadata items are stored in tagMap
 * until a wave data start tag selects a raw 32-bit, raw 16-bit or compact decoder. Unlike the
 * trend reader, it builds one resolution, one powerline setting, the optional filter flags and a
 * bandwidth with stored bits and cutoffs, and applies them through a SignalMetaData2DBuilder to
 * every channel. readValue decodes the samples, and getSampleCount asks the decoder only for a
 * count. Both need readMetaData to have set the decoder first.
 */
package ch.schiller.ecg.fileformat.sema.module.wave;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.SignalFactory;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EBaselineFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ESmoothingFilter;
import ch.schiller.ecg.data.sample.meta.IFilterType;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.encoding.CompactSampleDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.ISampleList2DDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw16BitDecoder;
import ch.schiller.ecg.fileformat.sema.module.encoding.Raw32BitDecoder;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Duration;
import java.util.OptionalInt;

/**
 * Wave file reader.
 */
public class WaveFileReader extends AbstractFileReader<IMutableSampleList2D> {

  // signal data decoder
  private ISampleList2DDecoder decoder;

  /**
   * Default constructor.
   *
   * @param entryName SemaDir element path (in the directory)
   */
  public WaveFileReader(final Path entryName) {
    super(EFileType.WAVE, entryName);
  }

  /**
   * Final, so subclasses cannot change how the decoder is chosen.
   */
  @Override
  protected final void readMetaData() throws IOException {
    Item item;
    // Reading stops at the first start tag or at the end of the items; with no start tag, decoder
    // stays null.
    while ((decoder == null) && ((item = readItem()) != null)) {
      tagMap.add(item);
      switch (item.getTag()) {
        case STARTTAG_WAVE_DATA_32:
          // All three decoders get the same metadata; the bit count comes from the
          // SAMPLEVALUE_BITS_STORED item, not from the tag.
          decoder = new Raw32BitDecoder(getSampleListMetaData(), getByteOrder());
          break;
        case STARTTAG_WAVE_DATA_16:
          decoder = new Raw16BitDecoder(getSampleListMetaData(), getByteOrder());
          break;
        case STARTTAG_WAVE_DATA_COMPACT:
          decoder = new CompactSampleDecoder(getSampleListMetaData(), getByteOrder());
          break;
        default:
          break;
      }
    }
  }

  /**
   * Extracts a {@link SignalMetaData2D} from the current meta data items.
   *
   * @return the contained {@link SignalMetaData2D}
   */
  public SignalMetaData2D getSampleListMetaData() {
    final SignalMetaData2DBuilder metaDataBuilder = new SignalMetaData2DBuilder();

    final short numberOfChannels = (Short) getMetaDataItem(EMetaDataTag.NUMBER_OF_CHANNELS).getValue();
    final short[] channels = (short[]) getMetaDataItem(EMetaDataTag.CHANNELS).getValue();

    // E.g. a count of 12 with 8 channel ids throws FileFormatException before any signal is built.
    if (numberOfChannels != channels.length) {
      throw new FileFormatException("Number of channels field does not match actual channel count");
    }

    for (int channelIdx = 0; channelIdx < channels.length; channelIdx++) {
      // Signals are added in the stored channel order, which decides the order of channels in the
      // metadata.
      metaDataBuilder.addSignal(SignalFactory.getInstance().lookupSignal(channels[channelIdx]));
    }

    final byte samplingTimeExponent = ((Number) getMetaDataItem(EMetaDataTag.SAMPLING_TIME_EXPONENT).getValue()).byteValue();
    // Read through Number so both Short and Integer values work, then scaled to nanoseconds as in
    // the trend reader.
    final long samplingTime = ((Number) getMetaDataItem(EMetaDataTag.SAMPLING_TIME).getValue()).intValue();
    final BigDecimal sampleTimeNanos = EResolution.fromExponent(samplingTimeExponent).convertToResolution(EResolution.NANO, BigDecimal.valueOf(samplingTime));
    metaDataBuilder.frequency(SamplingFrequency.fromSampleDuration(Duration.ofNanos(sampleTimeNanos.longValue())));

    // A single exponent and factor apply to all channels; with no AMPLITUDE_FACTOR item the factor
    // stays 1.
    final EResolution exponent = EResolution.fromExponent(((Number) getMetaDataItem(EMetaDataTag.AMPLITUDE_EXPONENT).getValue()).byteValue());
    int factor = 1;
    if (getMetaDataItem(EMetaDataTag.AMPLITUDE_FACTOR) != null) {
      factor = ((Number) getMetaDataItem(EMetaDataTag.AMPLITUDE_FACTOR).getValue()).intValue();
    }
    metaDataBuilder.resolution(Resolution.create(factor, exponent));

    // The powerline item is required and must hold a Short, or the cast fails.
    metaDataBuilder.powerline(EPowerlineFilter.fromId((Short) getMetaDataItem(EMetaDataTag.POWERLINE_FILTER).getValue()));

    final Item baselineStabilizer = getMetaDataItem(EMetaDataTag.BASELINE_STABILIZER);
    // An absent item or a value of 0 adds no filter; any other value records the baseline
    // stabilizer.
    if ((baselineStabilizer != null) && (((Number) baselineStabilizer.getValue()).shortValue() != 0)) {
      metaDataBuilder.addFilterInfo(new IFilterType[]{EBaselineFilter.BASELINE_STABILIZER});
    }
    final Item smoothingFilter = getMetaDataItem(EMetaDataTag.SMOOTHING_FILTER);
    // The smoothing filter is recorded in the same way, only for a present, nonzero item.
    if ((smoothingFilter != null) && (((Number) smoothingFilter.getValue()).shortValue() != 0)) {
      metaDataBuilder.addFilterInfo(new IFilterType[]{ESmoothingFilter.SMOOTHING_FILTER});
    }

    // Bits must be a Short and both cutoffs Integers, each present, or the casts and getValue
    // calls throw.
    metaDataBuilder.bandwidth(
            SignalBandwidthFactory.create(
                    (Short) getMetaDataItem(EMetaDataTag.SAMPLEVALUE_BITS_STORED).getValue(),
                    (Integer) getMetaDataItem(EMetaDataTag.BANDWIDTH_CUTOFF_LOWER).getValue(),
                    (Integer) getMetaDataItem(EMetaDataTag.BANDWIDTH_CUTOFF_UPPER).getValue())
    );
    return metaDataBuilder.toMetaDataObject();
  }

  @Override
  protected Object readComplex(final EMetaDataTag tag, final short dataLength) throws IOException {
    if (tag == EMetaDataTag.STARTTAG_WAVE_DATA_COMPACT) {
      // marks end of meta-data portion
      return null;
    }
    return super.readComplex(tag, dataLength);
  }

  @Override
  public IMutableSampleList2D readValue() throws IOException {
    // Needs readMetaData to have set decoder.
    return decoder.decode(inputStream);
  }

  /**
   * Number of samples in this file.
   * This will calculate the sample count from the sample data size and the sample size without actually decoding any data.
   *
   * @return sample count
   * @throws IOException file read related exception
   */
  public OptionalInt getSampleCount() throws IOException {
    // Returns whatever OptionalInt the decoder reports from the data size; like readValue, it
    // needs the decoder that readMetaData set.
    return decoder.decodeSampleCountOnly(inputStream);
  }
}
