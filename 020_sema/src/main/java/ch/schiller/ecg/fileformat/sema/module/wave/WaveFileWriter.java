package ch.schiller.ecg.fileformat.sema.module.wave;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.EBaselineFilter;
import ch.schiller.ecg.data.sample.meta.ESmoothingFilter;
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
 * Writes one wave block: all header tags are collected in the constructor, and the encoder chosen
 * there fixes both the start tag and the sample byte layout.
 */
public class WaveFileWriter extends AbstractFileWriter<ISampleList2D> {

    /**
     * Default buffer size in samples.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10000;

    private final IEncoder<ISampleList2D> encoder;

    /**
     * Creates a new WAVE file writer using the uncompressed RAW sample encoding and the default buffer size.
     *
     * @param unit sample value unit
     * @param metaData signal meta data
     * @throws FileFormatException if the given sampling time cannot be expressed as smallest unit with short
     */
    public WaveFileWriter(EUnit unit, SignalMetaData2D metaData) {
        this(unit, metaData, EEncoderType.RAW, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates a new WAVE file writer using an encoder of the given type and the default buffer size.
     *
     * @param unit sample value unit
     * @param metaData signal meta data
     * @param encodingType encoding type
     * @throws FileFormatException if the given sampling time cannot be expressed as smallest unit with short
     */
    public WaveFileWriter(EUnit unit, SignalMetaData2D metaData, EEncoderType encodingType) {
        this(unit, metaData, encodingType, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates a new WAVE file writer using the uncompressed RAW sample encoding and the given buffer size.
     *
     * @param unit sample value unit
     * @param metaData signal meta data
     * @param bufferSize buffer size in samples
     * @throws FileFormatException if the given sampling time cannot be expressed as smallest unit with short
     */
    public WaveFileWriter(EUnit unit, SignalMetaData2D metaData, int bufferSize) {
        this(unit, metaData, EEncoderType.RAW, bufferSize);
    }

    /**
     * Creates a new WAVE file writer with the specified encoding type and the given buffer size.
     *
     * @param unit sample value unit
     * @param metaData signal meta data
     * @param encoderType encoding type
     * @param bufferSize buffer size in samples
     * @throws FileFormatException if the given sampling time cannot be expressed as smallest unit with short
     */
    public WaveFileWriter(EUnit unit, SignalMetaData2D metaData, EEncoderType encoderType, int bufferSize) {
        super(EFileType.WAVE);
        // The encoder is created before any tag is added because a RAW request resolves here to
        // the 16 or 32 bit variant, and writeStartTag later picks its tag from that concrete
        // class.
        encoder = createEncoder(encoderType, metaData, bufferSize);

        tagMap.add(new Item(EMetaDataTag.AMPLITUDE_UNIT, (short)unit.getId()));
        tagMap.add(new Item(EMetaDataTag.AMPLITUDE_EXPONENT, (short)metaData.getResolution().getExponent().orderOfMagnitude()));
        tagMap.add(new Item(EMetaDataTag.AMPLITUDE_FACTOR, (short)metaData.getResolution().getFactor()));

        // convert sampling time in smallest unit
        long sampleTimeNano = metaData.getSamplingFrequency().getSampleDuration().toNanos();
        EResolution storeResolution = EResolution.NANO.getLowestResolutionWithoutLoss(sampleTimeNano);
        // Picks the coarsest resolution that still represents the duration exactly, so the value
        // fits in a short. For example, at 500 Hz, 2,000,000 ns becomes 2 at milli resolution, if
        // that is what the lookup returns for it.
        int samplingTimeValue = (int) EResolution.NANO.convertToResolution(storeResolution, sampleTimeNano);
        // Checked on the int before the cast because casting to short would silently wrap, and the
        // stored time would then be wrong instead of being rejected.
        if (samplingTimeValue > Short.MAX_VALUE) {
            throw new FileFormatException("Sampling time value too big: " + metaData.getSamplingFrequency());
        }
        tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME, (short)samplingTimeValue));
        tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME_EXPONENT, (short)storeResolution.orderOfMagnitude()));

        int bandwidthCutOffLower = metaData.getSignalBandwidth().getFilterLowFrequency();
        // The cutoff frequencies are stored as int items, unlike the neighbouring tags, which are
        // all cast to short.
        tagMap.add(new Item(EMetaDataTag.BANDWIDTH_CUTOFF_LOWER, bandwidthCutOffLower));

        int bandwidthCutOffUpper = metaData.getSignalBandwidth().getFilterHighFrequency();
        tagMap.add(new Item(EMetaDataTag.BANDWIDTH_CUTOFF_UPPER, bandwidthCutOffUpper));

        short samplevalueBitsStored = (short)metaData.getSignalBandwidth().getBits();
        tagMap.add(new Item(EMetaDataTag.SAMPLEVALUE_BITS_STORED, samplevalueBitsStored));

        short powerlineFilter = (short)metaData.getPowerlineFilter().getId();
        tagMap.add(new Item(EMetaDataTag.POWERLINE_FILTER, powerlineFilter));

        // The stabilizer and smoothing tags are written only when present, so a reader must treat
        // a missing tag as off.
        if (metaData.containsAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER)) {
            tagMap.add(new Item(EMetaDataTag.BASELINE_STABILIZER, (short)1));
        }

        if (metaData.containsAdditionalInfo(ESmoothingFilter.SMOOTHING_FILTER)) {
            tagMap.add(new Item(EMetaDataTag.SMOOTHING_FILTER, (short)1));
        }

        // convert signals to ID
        int index = 0;
        // Channel IDs are written in the iteration order of getSignalIds, and the channel count is
        // taken from the array length so the two tags always agree.
        short[] signals = new short[metaData.getSignalCount()];
        for (ISignal signal : metaData.getSignalIds()) {
            signals[index] = (short) signal.getId();
            index++;
        }
        tagMap.add(new Item(EMetaDataTag.NUMBER_OF_CHANNELS, (short)signals.length));
        tagMap.add(new Item(EMetaDataTag.CHANNELS, signals));
    }

    private IEncoder<ISampleList2D> createEncoder(EEncoderType encoderType, SignalMetaData2D metaData, int bufferSize) {
        switch (encoderType) {
            case RAW:
                // Bit depths from 1 to 16 take the 16 bit layout. Zero, negative and anything over
                // 16 fall back to 32 bit.
                if (metaData.getSignalBandwidth().getBits() > 0 && metaData.getSignalBandwidth().getBits() <= 16) {
                    return new Raw16BitEncoder(metaData, getByteOrder(), bufferSize);
                } else {
                    return new Raw32BitEncoder(metaData, getByteOrder(), bufferSize);
                }
            case COMPACT:
                return new CompactSampleEncoder(getByteOrder());
            default:
                throw new UnsupportedOperationException(String.format("Unsupported encoding type %s", encoderType));
        }
    }

    @Override
    public final void writeStartTag() throws IOException {
        // The order matters, since the start tag must name the same layout that writeValue
        // produces with this encoder.
        if (encoder instanceof Raw16BitEncoder) {
            writeItem(new Item(EMetaDataTag.STARTTAG_WAVE_DATA_16, null));
        } else if (encoder instanceof Raw32BitEncoder) {
            writeItem(new Item(EMetaDataTag.STARTTAG_WAVE_DATA_32, null));
        } else if (encoder instanceof CompactSampleEncoder) {
            writeItem(new Item(EMetaDataTag.STARTTAG_WAVE_DATA_COMPACT, null));
        } else {
            throw new UnsupportedOperationException(String.format("Unsupported encoder %s", encoder.getClass()));
        }
    }

    @Override
    protected void writeComplex(EMetaDataTag tag, Object value) throws IOException {
        // The compact start tag carries no value, so only its header is written here instead of
        // the default complex encoding.
        if (tag == EMetaDataTag.STARTTAG_WAVE_DATA_COMPACT) {
            writeHeader(tag);
        } else {
            super.writeComplex(tag, value);
        }
    }

    @Override
    public void writeValue(ISampleList2D value) throws IOException {
        encoder.encode(value, outputStream);
    }

}
