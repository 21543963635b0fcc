package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.SampleList2DBarrier;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;

/***********************************************************************************************************************
 * The NoOpProcessor is a dummy processor that passes the received samples down the stream without any processing.
 * <p>
 **********************************************************************************************************************/
public final class NoOpProcessor extends DataProcessorBase {

//=====================================================[ Constants / Enums ]============================================

    public static final String CHANNEL_DATA = "noop-data";

//=====================================================[ Attributes ]===================================================

    private final DataChannel dataOutputChannel;
    private SampleList2DBarrier buffer;

//=====================================================[ Constructor / Finalizer ]======================================

    /***
     * Constructs a new NoOpProcessor that registers the output channel.
     */
    public NoOpProcessor() {
        super();
        this.dataOutputChannel = this.registerChannel(CHANNEL_DATA);
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void processData(final IImmutableSampleList2D data) {
        // Same null precondition as BarrierProcessor: buffer exists only after
        // setInputChannelMetaData.
        if (this.dataOutputChannel.hasAttachedProcessors()) {
            // push data only if there are attached processors; without any receivers the buffer would
            // only keep accumulating samples.
            this.buffer.pushData(data);
        }
    }

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        this.dataOutputChannel.setMetaData(inputMetaData);
        // Threshold 1 without exact size releases every pushed block as soon as it arrives, so
        // data passes through one block at a time.
        this.buffer = new SampleList2DBarrier(inputMetaData.getSampleDataInfo(), 1, false);
        this.buffer.setOnThresholdReached(this.dataOutputChannel::push);
    }

    @Override
    public void reset(final boolean resetAttachedProcessors) {
        if (this.buffer != null) {
            this.buffer.clear();
        }
        super.reset(resetAttachedProcessors);
    }
}
