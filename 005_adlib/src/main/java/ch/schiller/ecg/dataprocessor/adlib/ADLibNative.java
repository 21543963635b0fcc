/*
 * Wraps one native ADLib detector instance and streams three-lead ECG samples into it, returning
 * heart-rate-related results. The constructor opens the library, constructs and configures a
 * detector from ADLibConfig, and starts it, throwing ADLibNativeException on any failure.
 * processSamples validates the data against the config, feeds the samples one by one, then asks
 * the library for a beat annotation. absoluteSampleIdx and currentHr carry state between calls, so
 * one instance serves one continuous stream. close releases the native handle once, and isClosed
 * reports whether that happened.
 */
package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.Resolution;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ADLibNative {

    private static final Logger LOG = LoggerFactory.getLogger(ADLibNative.class);

    private static final int SAMPLES_PER_CALL = 3;

    private static final int FAILED = 0;
    private static final int SUCCESS = 1;
    private static final int ON = 1;
    private static final int OFF = 0;
    private static final byte NO_PACEMAKER = 0;

    private final ADLibConfig config;
    /**
     * Null once close has run; this is the marker that makes close run only once.
     */
    private Pointer adlibPointer;
    /**
     * Heart rate from the previous processSamples call; it starts at 0, so the first call can
     * never report asystole starting.
     */
    private int currentHr;
    /**
     * Counts every sample fed since construction and is used to turn the library's relative beat
     * time into a stream timestamp.
     */
    private long absoluteSampleIdx;

    /**
     * Reused for every sample, so processSamples must rewind it before filling and before handing
     * it to the library.
     */
    private final IntBuffer sampleBuffer;

    ADLibNative(ADLibConfig config) {
        // Keeps a private copy so later changes to the caller's object cannot reach this detector.
        this.config = config.createCopy();
        sampleBuffer = createSampleBuffer(SAMPLES_PER_CALL);
        check(ADLibJnaInterface.ADL_Open());
        check(ADLibJnaInterface.ADL_IsOpen());
        adlibPointer = ADLibJnaInterface.ADL_Construct();
        if (adlibPointer == null) {
            throw new ADLibNativeException("ADL Construct failed", config);
        }
        ADLibJnaInterface.ADL_Init(adlibPointer);
        ADLibJnaInterface.ADL_SetLeadNumber(adlibPointer, ADLibConfig.SIGNAL_COUNT);
        ADLibJnaInterface.ADL_SetQRSLeads(adlibPointer, convertToIntArray(ADLibConfig.QRS_LEADS), ADLibConfig.SIGNAL_COUNT);
        ADLibJnaInterface.ADL_SetVFLeads(adlibPointer, convertToIntArray(ADLibConfig.VF_LEADS), ADLibConfig.SIGNAL_COUNT);
        ADLibJnaInterface.ADL_SetAFLeads(adlibPointer, convertToIntArray(ADLibConfig.AF_LEADS), ADLibConfig.SIGNAL_COUNT);
        ADLibJnaInterface.ADL_SetVCGLeads(adlibPointer, convertToIntArray(ADLibConfig.VCG_LEADS), ADLibConfig.SIGNAL_COUNT);
        // The cast applies before the division; a 4 ms period (250 Hz) gives 4,000,000 ns / 1000 =
        // 4000 µs.
        ADLibJnaInterface.ADL_SetSamplingTime(adlibPointer, (int) config.getSamplingFrequency().getSampleDuration().toNanos() / 1000);//In us, samplingtime = 1/samplingrate
        ADLibJnaInterface.ADL_SetAmplitudeResolution(adlibPointer, config.getResolution().convertIntToResolution(1, Resolution.ONE_NANO));//In nV
        ADLibJnaInterface.ADL_SetProcessingMode(adlibPointer, ADLibConfig.PROCESSING_MODE);
        ADLibJnaInterface.ADL_SetAverRRIntervals(adlibPointer, ADLibConfig.RR_INTERVAL);
        ADLibJnaInterface.ADL_SetVFIBDetection(adlibPointer, ADLibConfig.VFIB_DETECTION ? ON : OFF);
        ADLibJnaInterface.ADL_SetVFIBAlgorithm(adlibPointer, ADLibConfig.VFIB_ALGORITHM);
        ADLibJnaInterface.ADL_SetASYSDetection(adlibPointer, ADLibConfig.ASYS_DETECTION ? ON : OFF);
        ADLibJnaInterface.ADL_SetRHYTDetection(adlibPointer, ADLibConfig.RHYTH_DETECTION ? ON : OFF);
        ADLibJnaInterface.ADL_SetHRVTachyLimit(adlibPointer, ADLibConfig.HRV_TACHY_LIMIT);
        ADLibJnaInterface.ADL_SetSTMeasurementPoint(adlibPointer, ADLibConfig.ST_MEASUREMENT_POINT);
        // All settings above are applied before start; ADL_Start must return exactly 1, otherwise
        // construction fails.
        if (ADLibJnaInterface.ADL_Start(adlibPointer, (byte) ADLibConfig.SIGNAL_COUNT) != SUCCESS) {
            throw new ADLibNativeException("Failed to start ADLib", config);
        }
    }

    private IntBuffer createSampleBuffer(int sampleCount) {
        // A direct, native-order buffer lets JNA pass the memory to the library without copying or
        // byte swapping.
        ByteBuffer sampleByteBuffer = ByteBuffer.allocateDirect(sampleCount * 4); // 4 bytes for int
        sampleByteBuffer.order(ByteOrder.nativeOrder());
        return sampleByteBuffer.asIntBuffer();
    }

    private void check(int errorCode) {
        checkStatic(errorCode, config);
    }

    private static void checkStatic(int errorCode, ADLibConfig config) {
        // Any value other than SUCCESS, including codes other than 0, is treated as failure.
        if (errorCode != SUCCESS) {
            throw new ADLibNativeException("Error while calling Dll", config);
        }

    }

    public static String getVersion() {
        return ADLibJnaInterface.ADL_GetVersion();
    }

    @Override
    protected void finalize() throws Throwable {
        //TODO check if this is a valid way for destruction
        close();
        super.finalize();
    }

    void close() {
        // Stop, destruct and library close run in this order, and clearing the pointer makes later
        // calls a no-op.
        if (adlibPointer != null) {
            ADLibJnaInterface.ADL_Stop(adlibPointer, 0);
            ADLibJnaInterface.ADL_Destruct(adlibPointer);
            ADLibJnaInterface.ADL_Close();
            adlibPointer = null;

        }
    }

    public boolean isClosed() {
        return adlibPointer == null;
    }

    private IntBuffer convertToIntArray(List<Integer> leads) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(leads.size() * 4); // 4 bytes for int
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer leadBuffer = byteBuffer.asIntBuffer();
        for (int idx = 0; idx < leads.size(); idx++) {
            // Absolute puts leave the position at 0, so the rewind below only guards the buffer's
            // start.
            leadBuffer.put(idx, leads.get(idx));
        }
        leadBuffer.rewind();
        return leadBuffer;
    }

    ADLibResult processSamples(ISampleList2D samples) {
        // Picks the three leads that suit the lead configuration, then delegates; unmatched
        // configurations yield UNDEFINED signals, which face the same containsSignal check.
        List<EECGSignal> signals = getSignalList(ELeadConfiguration.fromSignals(samples.getMetaData().getSignalIds()));
        return processSamples(samples, signals.get(0), signals.get(1), signals.get(2));
    }

    ADLibResult processSamples(ISampleList2D samples, EECGSignal signal1, EECGSignal signal2, EECGSignal signal3) {//TODO LeadConfig entweder prüfen oder Signale auswählen
        // A mismatch with the configured frequency or resolution, or a missing lead, returns null
        // without feeding any samples, so the stream state stays unchanged.
        if (!Objects.equals(config.getSamplingFrequency(), samples.getMetaData().getSamplingFrequency())) {
            LOG.error("Sample frequency of sample data does not match adlib config's sample frequency");
            return null;
        }
        if (!Objects.equals(config.getResolution(), samples.getMetaData().getResolution())) {
            LOG.error("Sample resolution of sample data does not match adlib config's resolution");
            return null;
        }
        if (!samples.getMetaData().containsSignal(signal1) || !samples.getMetaData().containsSignal(signal2) || !samples.getMetaData().containsSignal(signal3)) {
            LOG.error("Leadconfig {} not supported by adlib", ELeadConfiguration.fromSignals(samples.getMetaData().getSignalIds()));
            return null;
        }
        for (int sampleIdx = 0; sampleIdx < samples.getSampleCount(); sampleIdx++) {
            // Position goes to 0, three puts fill slots 0 to 2, and the second rewind resets it so
            // the library reads from the start.
            sampleBuffer.rewind();
            sampleBuffer.put(getValidSignalValue(signal1, samples, sampleIdx));
            sampleBuffer.put(getValidSignalValue(signal2, samples, sampleIdx));
            sampleBuffer.put(getValidSignalValue(signal3, samples, sampleIdx));
            sampleBuffer.rewind();

            ADLibJnaInterface.ADL_SamplingLong(adlibPointer, sampleBuffer, NO_PACEMAKER);
            absoluteSampleIdx++;
        }

        int newHr = ADLibJnaInterface.ADL_GetHR(adlibPointer);
        // Asystole start means the rate dropped from positive to exactly 0 between two calls, for
        // example 72 then 0.
        boolean asystoleStarting = currentHr > 0 && newHr == 0;
        currentHr = newHr;
        int vebrPerMinute = ADLibJnaInterface.ADL_GetVEBR(adlibPointer);
        // A pending event from the control step, or asystole starting, leads to a trigger check;
        // otherwise the library's own processing step runs instead.
        if (ADLibJnaInterface.ADL_Control(adlibPointer) != 0 || asystoleStarting) {
            if (ADLibJnaInterface.ADL_GetTriggerStatus(adlibPointer) != 0 || asystoleStarting) {
                if (asystoleStarting) {
                    // Minimum-delay mode is active only while the notation, type and time are
                    // read, and the configured mode is restored right after.
                    ADLibJnaInterface.ADL_SetProcessingMode(adlibPointer, ADLibConfig.PROCESSING_MODE_MIN_DELAY);
                }
                EBeatAnnotation notation = EBeatAnnotation.fromInt(ADLibJnaInterface.ADL_GetNotation(adlibPointer));
                ETemplate type = ETemplate.fromInt(ADLibJnaInterface.ADL_GetBeatType(adlibPointer));
                int relativeSampleIdx = ADLibJnaInterface.ADL_GetNotaTime(adlibPointer);
                if (asystoleStarting) {
                    ADLibJnaInterface.ADL_SetProcessingMode(adlibPointer, ADLibConfig.PROCESSING_MODE);
                }
                if (notation != EBeatAnnotation.UNDEF_BEAT) {
                    // The notation time is used as an offset back from the latest sample: with
                    // 5000 samples fed and an offset of 100, 4900 samples are converted to
                    // milliseconds, which is 9800 ms at 500 Hz.
                    return new ADLibResult(vebrPerMinute, notation, type, (int) config.getSamplingFrequency().getMillisecondsForSamples(absoluteSampleIdx - relativeSampleIdx));
                }
            }
        } else {
            if (ADLibJnaInterface.ADL_Process(adlibPointer) != 0) {
                ADLibJnaInterface.ADL_GetReportStatus(adlibPointer);
                //There are reports available... But we do not care.
            }
        }
        // Without a defined annotation, only the VEBR value is reported and the beat fields stay
        // null.
        return new ADLibResult(vebrPerMinute, null, null, null);
    }

    private int getValidSignalValue(EECGSignal signal, ISampleList2D samples, int sampleIdx) {
        int signalIdx = samples.getMetaData().getSignalIdx(signal);
        // Invalid samples are fed as 0, so the library always receives three values per time step.
        if (samples.isSampleValid(sampleIdx, signalIdx)) {
            return samples.getValue(sampleIdx, signalIdx);
        } else {
            return 0;
        }
    }

    private List<EECGSignal> getSignalList(ELeadConfiguration leadconfig) {
        // Each case returns the leads filled into sample slots 0, 1 and 2, in that order.
        switch (leadconfig) {
            case Standard12:
            case Standard12_Balanced:
            case Standard12_Right_PrecordialsFull:
            case Standard12_with_C4r:
                return Arrays.asList(EECGSignal.ECG_V6, EECGSignal.ECG_aVF, EECGSignal.ECG_V2);
            case Pediatric:
                return Arrays.asList(EECGSignal.ECG_V6, EECGSignal.ECG_aVF, EECGSignal.ECG_V2);
            case Nehb_Chest:
                return Arrays.asList(EECGSignal.ECG_D, EECGSignal.ECG_aVF, EECGSignal.ECG_J);
            case XYZ_Frank_Orthogonal:
                return Arrays.asList(EECGSignal.ECG_X_FRANK, EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Z_FRANK);
            case XYZ_Frank_Bipolar:
                return Arrays.asList(EECGSignal.ECG_X_BIPOLAR, EECGSignal.ECG_Y_BIPOLAR, EECGSignal.ECG_Z_BIPOLAR);
            case Right_Precordials:
                return Arrays.asList(EECGSignal.ECG_V6R, EECGSignal.ECG_aVF, EECGSignal.ECG_V2);
            case Standard12_XYZ_Derived:
                return Arrays.asList(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG);
            case Balanced:
                return Arrays.asList(EECGSignal.ECG_V7, EECGSignal.ECG_aVF, EECGSignal.ECG_V1);
            case Left_Posterior:
                return Arrays.asList(EECGSignal.ECG_V6, EECGSignal.ECG_aVF, EECGSignal.ECG_V8);
            default:
                return Arrays.asList(EECGSignal.UNDEFINED, EECGSignal.UNDEFINED, EECGSignal.UNDEFINED);
        }
    }

}
