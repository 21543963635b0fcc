/*
 * Wraps a raw sample list so that the combined application filter runs once, on the first read of
 * sample data, while the metadata is predicted eagerly in the constructor. Every sample read goes
 * through getFilteredData, which uses double-checked locking on the volatile fields and drops the
 * raw data after filtering. getSampleCount and cloneReadOnly answer without triggering the filter.
 */
package ch.schiller.ecg.dataprocessor.filter.combined;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.AbstractSampleList2D;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListView;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

/**
 * Provides filtered data as {@link ISampleList2D}; the filtering runs on first access to the samples.
 */
public final class LazyFilteredSampleList2D extends AbstractSampleList2D implements IImmutableSampleList2D {
    /**
     * Cleared once filtering is done, so the raw samples can be garbage collected; it is only
     * cleared after filteredData has been set.
     */
    private volatile IImmutableSampleList2D rawData;
    private volatile IImmutableSampleList2D filteredData;
    private final Recording recording;
    private final EPowerlineFilter powerlineFilter;
    private final EApplicableFilter displayFilter;

    public LazyFilteredSampleList2D(IImmutableSampleList2D rawData,
                                    Recording recording,
                                    EPowerlineFilter powerlineFilter,
                                    EApplicableFilter displayFilter) {
        // The superclass receives the metadata the filter chain would produce, computed without
        // filtering any samples.
        super(new CombinedApplicationFilter().getPredictedOutputMetaData(rawData, recording.getRecordingType(), recording.getDeviceModel(), powerlineFilter, displayFilter));
        if (rawData instanceof LazyFilteredSampleList2D) throw new IllegalArgumentException("Nesting LazyFilteredSampleList2D is not allowed as it is most likely a bug");
        this.rawData = rawData;
        this.recording = recording;
        this.powerlineFilter = powerlineFilter;
        this.displayFilter = displayFilter;
    }

    /**
     * Double-checked locking: the volatile read skips the lock after the first call, and the
     * second check inside the lock stops two threads from filtering twice. filteredData is
     * assigned before rawData is cleared, which getSampleCount relies on.
     */
    private IImmutableSampleList2D getFilteredData() {
        if (filteredData == null) {
            synchronized (this) {
                if (filteredData == null) {
                    filteredData = new CombinedApplicationFilter().process(rawData, recording, powerlineFilter, displayFilter);
                    rawData = null;
                }
            }
        }
        return filteredData;
    }

    public ISampleList getSampleList(final ISignal signal) {
        return new SampleListView(getFilteredData(), signal);
    }
    @Override public ISampleList2D getSubList(int sampleOffset, int sampleCount) {return getFilteredData().getSubList(sampleOffset, sampleCount);}
    /**
     * Returns this while still unfiltered, so cloning does not force filtering.
     */
    public IImmutableSampleList2D cloneReadOnly() {return filteredData == null ? this : filteredData;}
    @Override public IMutableSampleList2D cloneMutable() {return getFilteredData().cloneMutable();}
    @Override public int getValue(final int sampleIdx, final int signalIdx) {return getFilteredData().getValue(sampleIdx, signalIdx);}
    @Override public byte getState(final int sampleIdx, final int signalIdx) {
        return getFilteredData().getState(sampleIdx, signalIdx);
    }
    @Override public int getMarkerValue(final int sampleIdx) {return getFilteredData().getMarkerValue(sampleIdx);}
    /**
     * Reads rawData once into a local because another thread may clear it meanwhile; the raw count
     * is valid before filtering, since process keeps the input's sample count.
     */
    @Override public int getSampleCount() {final IImmutableSampleList2D raw = rawData; return raw != null ? raw.getSampleCount() : filteredData.getSampleCount();}
}
