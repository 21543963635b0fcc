package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

/** Signals whose filtered answer is known, and the loops that feed them to a filter. */
public final class FilterTestSignals {

    private FilterTestSignals() {
    }

    /** Two leads (I, II) of unfiltered raw data at 1 uV per bit. */
    public static SignalMetaData2D meta(SamplingFrequency frequency) {
        return new SignalMetaData2DBuilder().frequency(frequency).bandwidth(SignalBandwidthFactory.create(32, 0, 400000))
                .resolution(1, EResolution.MICRO).signals(EECGSignal.ECG_I, EECGSignal.ECG_II).toMetaDataObject();
    }

    /** A DC level plus a sine of the given frequency and amplitude on both leads. */
    public static IMutableSampleList2D sine(SignalMetaData2D meta, int count, double dc, double hz, double amplitude) {
        final IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(meta, count);
        final double fs = meta.getSamplingFrequency().getHertz();
        for (int i = 0; i < count; i++) {
            final int value = (int) Math.round(dc + amplitude * Math.sin(2 * Math.PI * hz * i / fs));
            list.setValue(i, 0, value);
            list.setValue(i, 1, value);
        }
        return list;
    }

    /** Feeds the input in blocks of 50 samples, as an acquisition does. */
    public static IMutableSampleList2D online(IOnlineSignalFilter filter, ISampleList2D input, int outputCount) {
        final IMutableSampleList2D output = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(), outputCount);
        final int ratio = input.getSampleCount() / outputCount;
        for (int offset = 0; offset < input.getSampleCount(); offset += 50) {
            final int length = Math.min(50, input.getSampleCount() - offset);
            filter.processBlockwise(input, offset, output, offset / ratio, length);
        }
        return output;
    }

    public static IMutableSampleList2D online(IOnlineSignalFilter filter, ISampleList2D input) {
        return online(filter, input, input.getSampleCount());
    }

    public static IMutableSampleList2D offline(IOfflineSignalFilter filter, ISampleList2D input, int outputCount) {
        final IMutableSampleList2D output = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(), outputCount);
        filter.processOffline(input, output);
        return output;
    }

    /** Half the peak-to-peak range of lead 0 from sample from on. */
    public static double amplitude(ISampleList2D list, int from) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = from; i < list.getSampleCount(); i++) {
            min = Math.min(min, list.getValue(i, 0));
            max = Math.max(max, list.getValue(i, 0));
        }
        return (max - min) / 2.0;
    }

    /** Mean of lead 0 from sample from on. */
    public static double mean(ISampleList2D list, int from) {
        double sum = 0;
        for (int i = from; i < list.getSampleCount(); i++) {
            sum += list.getValue(i, 0);
        }
        return sum / (list.getSampleCount() - from);
    }
}
