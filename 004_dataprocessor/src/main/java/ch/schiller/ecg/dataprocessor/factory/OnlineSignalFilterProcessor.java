package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/***********************************************************************************************************************
 * If an instance of IOnlineSignalFilter is set this processor applies the signal filter on each sample that is received
 * through the processData(IImmutableSampleList2D) method.<br/>
 * If no instance of IOnlineSignalFilter is set the received samples are simply pushed down the pipeline without any
 * processing.
 * </p>
 *
 **********************************************************************************************************************/
public final class OnlineSignalFilterProcessor extends DataProcessorBase {

//=====================================================[ Constants / Enums ]============================================

    public static final String OUTPUT_CHANNEL = "data";

//=====================================================[ Attributes ]===================================================

    private final DataChannel dataOutputChannel;
    private final String filterName;
    /**
     * All reads and writes of the filter also hold this object's monitor, so the filter swap,
     * meta-data update and processing never interleave.
     */
    private final AtomicReference<IOnlineSignalFilter> signalFilter;
    private ChannelMetaData inputMetaData;

//=====================================================[ Constructor / Finalizer ]======================================

    /***
     * Constructs a new OnlineSignalFilterProcessor with the name of the signal-filter.
     *
     * @param filterName the filter-name; must not be {@code null}.
     */
    public OnlineSignalFilterProcessor(final String filterName) {
        super();
        this.signalFilter = new AtomicReference<>();
        this.dataOutputChannel = this.registerChannel(OUTPUT_CHANNEL);
        this.filterName = Objects.requireNonNull(filterName, "Filter name not set for online signal filter processor");
    }

//=====================================================[ Getters / Setters ]============================================

    /***
     * Returns the filter-name.
     *
     * @return the filter-name.
     */
    public String getFilterName() {
        return this.filterName;
    }

    /***
     * Sets the signal-filter to the specified filter instance.
     *
     * @param filter Signal-Filter; if {@code null} no signal-filter is used, thus samples are pushed down the pipeline
     *               without modifications.
     */
    public void setSignalFilter(final IOnlineSignalFilter filter) {
        // Setting the filter and updating the output meta-data happen under one lock, so no block
        // is pushed with meta-data that does not match the filter that produced it.
        synchronized (this.signalFilter) {
            // first, apply the new filter
            this.signalFilter.set(filter);
            // re-initialize the filter's data channel with the signal meta-data if processed through the filter;
            // without input meta-data this happens once it is delivered
            if (this.inputMetaData != null) {
                this.dataOutputChannel.setMetaData(this.createOutputMetaData(filter));
            }
        }
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void processData(final IImmutableSampleList2D data) {
        synchronized (this.signalFilter) {
            final IOnlineSignalFilter filter = this.signalFilter.get();
            // Output is sized to the input's sample count; for a 250-sample block the filter
            // writes samples 0 to 249 into a 250-sample list.
            if (filter != null) {
                // each sample that is received is filtered by the signal filter implementation and is then
                // pushed into the output channel:
                final IMutableSampleList2D filteredData = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(),
                        data.getSampleCount());
                filter.processBlockwise(data, 0, filteredData, 0, data.getSampleCount());
                // The freshly created list is not shared elsewhere, so it is wrapped without
                // copying.
                this.dataOutputChannel.push(ImmutableSampleList2D.createWithoutClone(filteredData));
            } else {
                // if no signal filter is available the incoming samples are pushed directly into the output channel
                this.dataOutputChannel.push(data);
            }
        }
    }

    public ChannelMetaData getInputChannelMetaData() {
        return this.inputMetaData;
    }

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        synchronized (this.signalFilter) {
            this.inputMetaData = inputMetaData;
            // re-initialize the filter's data channel with the signal meta-data if processed through the filter
            this.dataOutputChannel.setMetaData(this.createOutputMetaData(this.signalFilter.get()));
        }
    }

//=====================================================[ Private ]======================================================

    /***
     * Creates the output channel meta-data for push processor's data-output channel.
     *
     * @param signalFilter the signal-filter as supplied by the client; if {@code null} no signal-filter is currently
     *                     applied when processing incoming samples.
     * @return the channel meta-data for the push processor's data-output channel.
     */
    private ChannelMetaData createOutputMetaData(final IOnlineSignalFilter signalFilter) {
        final SignalMetaData2D metaData = signalFilter != null ? signalFilter.getOutputMetaData() :
                this.inputMetaData.getSampleDataInfo();
        // Channel name is left null here, unlike SignalResolutionProcessor which passes its own
        // output channel name.
        return new ChannelMetaData(null, this.inputMetaData.getDataType(), metaData, this.inputMetaData.getChunkSize());
    }

    @Override
    public void reset(final boolean resetAttachedProcessors) {
        synchronized (this.signalFilter) {
            final IOnlineSignalFilter filter = this.signalFilter.get();
            if (filter != null) {
                // Only the filter state is cleared; the filter instance stays set.
                filter.reset();
            }
        }
        super.reset(resetAttachedProcessors);
    }
}
