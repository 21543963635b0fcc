/*
 * Tests the lead-quality processor inside a running acquisition pipe and on its own, and what
 * three chained interpreters conclude from its output. Quality lists pushed by the processor are
 * gathered through a dispatcher listener. The last list is turned into a measurement set, and the
 * interpreters read it together with the ECG to produce hints. In the pipe test a simulated 500 Hz
 * device feeds a barrier, a resolution conversion and the processor, and the quality goes to the
 * trend destination. The other test expects a bad-quality hint for a noisy V1 and a lead-reversal
 * hint for exchanged arm electrodes.
 */
package ch.schiller.ecg.dataprocessor.lqm.factory;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.DispatcherDestinationManager;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.factory.DestinationProcessor;
import ch.schiller.ecg.dataprocessor.factory.SignalResolutionProcessor;
import ch.schiller.ecg.dataprocessor.lqm.hint.CompoundQualityDataInterpreter;
import ch.schiller.ecg.dataprocessor.lqm.hint.EQualityHint;
import ch.schiller.ecg.dataprocessor.lqm.hint.ElectrodeStateInterpreter;
import ch.schiller.ecg.dataprocessor.lqm.hint.LeadQualityInterpreter;
import ch.schiller.ecg.dataprocessor.lqm.hint.LeadReversalInterpreter;
import ch.schiller.ecg.dataprocessor.lqm.hint.QualityHint;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.AcquisitionTest.profile;
import static org.junit.jupiter.api.Assertions.*;

class LQMProcessorTest {

    /**
     * Shared by both tests; the compound gives the same ECG and measurements to the
     * electrode-state, lead-reversal and lead-quality interpreters and returns their hints in one
     * list.
     */
    private static final CompoundQualityDataInterpreter HINTS = new CompoundQualityDataInterpreter(
            new ElectrodeStateInterpreter(), new LeadReversalInterpreter(), new LeadQualityInterpreter());

    /** The last quality list as the measurement set the interpreters read. */
    private static MutableMeasurementSet measurements(List<ISampleList2D> qualities) {
        // Only the newest list counts, read at sample 0: each signal's first value becomes a
        // measurement without resolution under that signal's id. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        final ISampleList2D last = qualities.get(qualities.size() - 1);
        final MutableMeasurementSet set = new MutableMeasurementSet();
        for (int signal = 0; signal < last.getSignalCount(); signal++) {
            set.put(new Measurement(last.getMetaData().getSignal(signal), EResolution.NONE, last.getValue(0, signal)));
        }
        return set;
    }

    private static DispatcherDestinationManager collector(List<ISampleList2D> qualities) {
        final DispatcherDestinationManager dispatcher = new DispatcherDestinationManager();
        // The listener ignores the channel and appends every pushed list; the pipe test passes a
        // CopyOnWriteArrayList because it reads the list while the acquisition appends to it.
        dispatcher.addSampleDataListener((channel, samples) -> qualities.add(samples));
        return dispatcher;
    }

    /** Runs two seconds of ECG through a processor and returns what it pushed on its quality channel. */
    private static List<ISampleList2D> qualities(IImmutableSampleList2D ecg) {
        final LQMProcessor processor = new LQMProcessor(1);
        // The input channel metadata is set before anything is attached or processed, using the
        // ECG's own metadata.
        processor.setInputChannelMetaData(new ChannelMetaData("ecg", EDataType.WAVEDATA, ecg.getMetaData(), 50));
        final DestinationProcessor destination = new DestinationProcessor(EDestination.STORAGE);
        final List<ISampleList2D> qualities = new ArrayList<>();
        destination.addDestinationManager(collector(qualities));
        // The quality channel goes through a storage DestinationProcessor to the collector;
        // callers rely on processData having pushed at least one list before it returns, since
        // measurements reads the last one.
        processor.attachToOutputChannel(LQMProcessor.QUALITY_OUTPUT_CHANNEL, destination);
        processor.processData(ecg);
        return qualities;
    }

    private static IMutableSampleList2D twoSeconds() {
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData500Hz(ECTSNoise.NoNoise);
        // Capacity is set to twice the beat so the two copies added below fit; the two beats
        // follow each other without a gap.
        final IMutableSampleList2D ecg = MutableSampleArray2D.createEmptyArray(beat.getMetaData(), 2 * beat.getSampleCount());
        ecg.add(beat, 0, beat.getSampleCount());
        ecg.add(beat, 0, beat.getSampleCount());
        return ecg;
    }

    @Test
    void processorInAPipePushesQualityEverySecond() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.ANE20000, SamplingFrequency._500HZ).createSimuDevice("simu");
        // Order of the pipe: the barrier takes the source (null channel), its data is converted to
        // one microvolt per bit, then reaches the quality processor, whose output goes to the
        // trend destination.
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext((source, ctx) -> new DataPipeBuilder(source, ctx)
                .attach(null, new BarrierProcessor(50, true))
                .attach(BarrierProcessor.CHANNEL_DATA, new SignalResolutionProcessor(Resolution.ONE_MICRO))
                .attach(SignalResolutionProcessor.OUTPUT_CHANNEL, new LQMProcessor(2))
                .toDestination(LQMProcessor.QUALITY_OUTPUT_CHANNEL, EDestination.VISUALISATION_TREND)
                .build());
        context.addDevice(device, profile(device, ELeadConfiguration.Standard12));
        final List<ISampleList2D> qualities = new CopyOnWriteArrayList<>();
        // Registered for the same destination the pipe's toDestination names, so the processor's
        // lists reach the collector.
        context.putDestinationManager(EDestination.VISUALISATION_TREND, collector(qualities));

        context.start();
        final long started = System.nanoTime();
        try {
            // Polls every 20 ms and fails after 10 s without two lists; stop sits in finally so
            // the device halts even when the wait fails.
            while (qualities.size() < 2) {
                assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(10), "no quality");
                Thread.sleep(20);
            }
        } finally {
            context.stop();
        }
        // The lower bound limits the push rate: with a list every 0.5 s the second would arrive at
        // about 1.0 s and fail, with one a second it arrives at about 2 s.
        assertTrue(System.nanoTime() - started > TimeUnit.MILLISECONDS.toNanos(1500), "one list a second");
        final MutableMeasurementSet measurements = measurements(qualities);
        assertTrue(measurements.get(ECalculatedSignal.LEAD_QUALITY).getValue() > 80);
        // Clean ECG and no electrode data (null) must give no hint at all.
        assertEquals(List.of(), HINTS.interpret(twoSeconds(), null, measurements));
    }

    @Test
    void noisyLeadsAndExchangedArmElectrodesGiveHints() {
        final IMutableSampleList2D noisy = twoSeconds();
        final int v1 = noisy.getMetaData().getSignalIdx(EECGSignal.ECG_V1);
        for (int i = 0; i < noisy.getSampleCount(); i++) {
            // Adds +300 and -300 on alternate samples, a 600 uV peak-to-peak wave at half the 500
            // Hz sampling rate, to V1 only.
            noisy.setValue(i, v1, noisy.getValue(i, v1) + (i % 2 == 0 ? 300 : -300));
        }
        // createWithoutClone wraps the mutated list, so processor and interpreters see the same
        // noisy samples.
        List<QualityHint> hints = HINTS.interpret(noisy, null, measurements(qualities(ImmutableSampleList2D.createWithoutClone(noisy))));
        assertEquals(1, hints.size());
        assertEquals(EQualityHint.BadQuality, hints.get(0).getHintType());
        assertEquals(List.of(EECGSignal.ECG_V1), hints.get(0).getLeads());

        // the arm electrodes exchanged: lead I inverted, aVR and aVL exchanged
        final IMutableSampleList2D exchanged = twoSeconds();
        final int leadI = exchanged.getMetaData().getSignalIdx(EECGSignal.ECG_I);
        final int aVR = exchanged.getMetaData().getSignalIdx(EECGSignal.ECG_aVR);
        final int aVL = exchanged.getMetaData().getSignalIdx(EECGSignal.ECG_aVL);
        for (int i = 0; i < exchanged.getSampleCount(); i++) {
            // aVR is saved before it is overwritten, otherwise both leads would end up holding
            // aVL.
            final int right = exchanged.getValue(i, aVR);
            exchanged.setValue(i, leadI, -exchanged.getValue(i, leadI));
            exchanged.setValue(i, aVR, exchanged.getValue(i, aVL));
            exchanged.setValue(i, aVL, right);
        }
        hints = HINTS.interpret(exchanged, null, measurements(qualities(ImmutableSampleList2D.createWithoutClone(exchanged))));
        assertEquals(EQualityHint.LeadReversal, hints.get(0).getHintType());
        // The reversal hint names the left electrode before the right.
        assertEquals(List.of(EElectrodePosition.L, EElectrodePosition.R), hints.get(0).getElectrodes());
    }
}
