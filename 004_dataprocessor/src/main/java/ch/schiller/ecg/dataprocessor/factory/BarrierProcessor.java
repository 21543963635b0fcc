package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.SampleList2DBarrier;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;

/***********************************************************************************************************************
 * The BarrierProcessor buffers the input data and releases it to the output channel once a threshold is reached.
 * </p>
 *
 **********************************************************************************************************************/
public final class BarrierProcessor extends DataProcessorBase {

//=====================================================[ Constants / Enums ]============================================

    public static final String CHANNEL_DATA = "data";

//=====================================================[ Attributes ]===================================================

    private final DataChannel dataOutputChannel;
    /**
     * Number of samples to accumulate before the buffer releases a block to the output channel.
     */
    private final int threshold;
    private final boolean exactSize;
    private SampleList2DBarrier buffer;

//=====================================================[ Constructor / Finalizer ]======================================

    /***
     * Constructs a new BarrierProcessor that registers the output channel.
     *
     * @param threshold the threshold that needs to be reached to release the current buffer containing all accumulated
     *                  samples.
     * @param exactSize true if each block of data is of pre-specified size; false if each block is equal to the size of
     *                  the input data block.
     */
    public BarrierProcessor(final int threshold, final boolean exactSize) {
        super();
        this.dataOutputChannel = this.registerChannel(CHANNEL_DATA);
        this.threshold = threshold;
        this.exactSize = exactSize;
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void processData(final IImmutableSampleList2D data) {
        // buffer is created only in setInputChannelMetaData; calling processData before it throws
        // a NullPointerException once a processor is attached.
        if (this.dataOutputChannel.hasAttachedProcessors()) {
            // push data only if there are attached processors; without any receivers the buffer would
            // only keep accumulating samples.
            this.buffer.pushData(data);
        }
    }

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        this.dataOutputChannel.setMetaData(inputMetaData);
        // A new barrier replaces the old one on each meta-data change, so samples accumulated
        // under the previous meta-data are discarded.
        this.buffer = new SampleList2DBarrier(inputMetaData.getSampleDataInfo(), this.threshold, this.exactSize);
        this.buffer.setOnThresholdReached(this.dataOutputChannel::push);
    }

    @Override
    public void reset(final boolean resetAttachedProcessors) {
        // buffer is null until meta-data has been set, so reset before that only resets the base.
        if (this.buffer != null) {
            this.buffer.clear();
        }
        super.reset(resetAttachedProcessors);
    }
}
