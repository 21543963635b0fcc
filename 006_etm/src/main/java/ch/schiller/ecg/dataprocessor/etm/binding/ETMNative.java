/*
 * Wraps one native ETM analysis object behind IETMLibrary. The constructor opens the native
 * library if needed, creates the object and pushes the sampling rate, sample counts and patient
 * data from the config into it. Callers then hand over rhythm and median data with setRhythmData
 * and setAverageData, and optionally HR and RR. They run measureResting, remeasureResting or
 * measureExercise, then read back global and per-lead measurements, averaged and rhythm waveforms,
 * and interpretation and advice codes. Every native call goes through the shared etmObject handle,
 * which close releases, or finalize if close was never called.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.utils.IntegerList;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.time.Period;
import java.util.Objects;

/**
 * Each instance owns one native handle; the config, both metadata objects and the handle are fixed
 * at construction, and only the closed flag changes afterwards.
 */
public final class ETMNative implements IETMLibrary {

    /**
     * Holds the result of config.createCopy(); the sample-count methods and all later lookups read
     * this field, not the caller's object.
     */
    private final ETMConfig config;
    /**
     * Native handle returned by OpenETMIntf and passed as the first argument to every per-instance
     * native call; it is released in close or finalize.
     */
    private final Pointer etmObject;
    /**
     * Metadata for every waveform built from average data: 1 µV resolution, no powerline filter,
     * the configured sampling frequency and the signals of the configured lead set, matching what
     * setAverageData accepts.
     */
    private final SignalMetaData2D averageInfo;
    /**
     * Built with the same arguments as averageInfo; used as metadata for the rhythm waveforms
     * returned by getRhythmVA and getRhythmAA.
     */
    private final SignalMetaData2D rhythmInfo;
    /**
     * Set by close so that finalize does not close the native handle a second time.
     */
    private boolean closed;

    /**
     * The config field must be assigned before initializeETM runs, because getRhythmSampleCount
     * and getAverageSampleCount read this.config; an unsupported sampling frequency makes the
     * constructor throw IllegalStateException from those methods.
     */
    public ETMNative(ETMConfig config) {
        this.config = config.createCopy();
        // ETM_Open is library-wide state shared by all instances, so it is only called when no
        // earlier instance has opened the library yet.
        if (!ETMNativeInterface.ETM_IsOpen()) {
            ETMNativeInterface.ETM_Open();
        }
        this.etmObject = ETMNativeInterface.OpenETMIntf();
        initializeETM(config);

		this.averageInfo = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_16BIT_005_400HZ,
				EPowerlineFilter.OFF, Resolution.ONE_MICRO, config.getSamplingFrequency(), config.getLeadConfiguration()
						.getSignals());
		this.rhythmInfo = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_16BIT_005_400HZ,
				EPowerlineFilter.OFF, Resolution.ONE_MICRO, config.getSamplingFrequency(), config.getLeadConfiguration()
						.getSignals());
    }


    /**
     * Each SetETMData call writes one value under a numeric id, and any nonzero return code aborts
     * construction with ETMNativeException. The sampling rate (id 1) and the rhythm and average
     * sample counts (ids 3 and 4) go first, followed by patient and mode settings.
     */
    private void initializeETM(ETMConfig config) {
        // The frequency in hertz is narrowed to short, so 500 Hz is sent as 500 and 1000 Hz as
        // 1000.
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) config.getSamplingFrequency().getHertz(), (short) 1));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) getRhythmSampleCount(), (short) 3));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) getAverageSampleCount(), (short) 4));

        // Age is sent as a pair: id 6 gets 1, 2 or 4 depending on whether years, months or days
        // are written to id 5. A null age sends 0 for both ids.
        if (config.getAge() != null) {
            // normalized() carries whole months into years. For example, 0 years 14 months becomes
            // 1 year 2 months, which takes the years branch and sends 1 to id 5.
            final Period age = config.getAge().normalized();
            if (age.getYears() > 0) {
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) 1, (short) 6));
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) age.getYears(), (short) 5));
            } else if (age.getMonths() > 0) {
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) 2, (short) 6));
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) age.getMonths(), (short) 5));
            } else {
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) 4, (short) 6));
                checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) age.getDays(), (short) 5));
            }
        } else {
            checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) 0, (short) 6));
            checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) 0, (short) 5));
        }
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getGenderAsShort(), (short) 7));

        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getHeight(), (short) 8));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getWeight(), (short) 9));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) (config.hasDigitalis() ? 1 : 0), (short) 11));

        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) config.getLeadConfiguration().getId(), (short) 13));

        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getAdviceType().getAdviceId(), (short) 14));

        // Ids 15 and 16 are only written in CCAA advice mode; other modes leave them at the native
        // object's default.
        if (config.getAdviceType() == EAdviceType.CCAA) {
            checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short) (config.isHasPriorMIHistory() ? 1 : 0), (short) 15));
            // Chest-pain time is sent as whole minutes with the remainder dropped by integer
            // division, so 150 seconds becomes 2.
            checkReturnCode(ETMNativeInterface.SetETMData(etmObject, (short)(config.getChestPainTime().getSeconds()/60), (short) 16));
        }

        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getAcsAlgorithm().getId(), (short) 17));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getBodyPosition().getId(), (short) 19));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getLeadSystem().getId(), (short) 18));
        checkReturnCode(ETMNativeInterface.SetETMData(etmObject, config.getMeasureMode().getId(), (short) 21));
    }

    /**
     * Releases the native handle and marks the instance closed so that finalize skips it; none of
     * the other methods check the closed flag.
     */
    @Override
    public void close() {
        ETMNativeInterface.CloseETMIntf(etmObject);
        closed = true;
    }

    /**
     * Static so the version can be read without creating an instance; the native call fills
     * versionLong, and the 255-byte direct buffer receives a build string that is not used here.
     */
    public static String getVersionStringStatic() {
        final NativeLongByReference versionLong = new NativeLongByReference();
        final ByteBuffer buildStringBuffer = ByteBuffer.allocateDirect(255);
        final int resultCode = ETMNativeInterface.VerionInfoETM(versionLong, buildStringBuffer);
        if (resultCode != 0) {
            throw new ETMNativeException("Error while reading ETM version", resultCode, null);
        }
        long versionInfo = versionLong.getValue().longValue();
        return String.format("ETM V%d.%d.%d.%d", ((versionInfo >> 24) & 0xFF), ((versionInfo >> 16) & 0xFF), ((versionInfo >> 8) & 0xFF), ((versionInfo) & 0xFF));
    }

    @Override
    public String getVersionString() {
        return getVersionStringStatic();
    }

    @Override
    public SignalMetaData2D getAverageDataInfo() {
        return averageInfo;
    }

    @Override
    public SignalMetaData2D getRhythmDataInfo() {
        return rhythmInfo;
    }

    /**
     * Only 1000 Hz and 500 Hz are accepted; both give the same 1.2 s window, 1200 samples or 600
     * samples.
     */
    @Override
    public int getAverageSampleCount() {
        if (SamplingFrequency._1000HZ.equals(config.getSamplingFrequency())) {
            return 1200;
        } else if (SamplingFrequency._500HZ.equals(config.getSamplingFrequency())) {
            return 600;
        }
        throw new IllegalStateException("Sampling frequency is invalid: " + config.getSamplingFrequency());
    }

    /**
     * Both supported rates give a 10 s window, 10000 or 5000 samples; any other rate throws.
     */
    @Override
    public int getRhythmSampleCount() {
        if (SamplingFrequency._1000HZ.equals(config.getSamplingFrequency())) {
            return 10000;
        } else if (SamplingFrequency._500HZ.equals(config.getSamplingFrequency())) {
            return 5000;
        }
        throw new IllegalStateException(String.format("Sampling frequency not supported by ETM: %g Hz", config.getSamplingFrequency().getHertz()));
    }

    /**
     * The input must match the configured frequency, 1 µV resolution and the exact rhythm length,
     * or IllegalArgumentException is thrown before any native call. The code then sends each
     * configured lead and finally a pacemaker channel.
     */
    @Override
    public void setRhythmData(ISampleList2D samples) {
        if (!Objects.equals(samples.getMetaData().getSamplingFrequency(), config.getSamplingFrequency())) {
            throw new IllegalArgumentException("ETM input data must be sampled with " + config.getSamplingFrequency() + " but are sampled with " + samples.getMetaData().getSamplingFrequency());
        }
        if (!Objects.equals(samples.getMetaData().getResolution(), Resolution.ONE_MICRO)) {
            throw new IllegalArgumentException("ETM input data must have a resolution of 1 uV/bit");
        }
        if (samples.getSampleCount() != getRhythmSampleCount()) {
            throw new IllegalArgumentException("ETM input data must be " + getRhythmSampleCount() + " samples long but got " + samples.getSampleCount());
        }
        final ELeadConfiguration leadConfig = config.getLeadConfiguration();
        // One direct buffer, 4 bytes per sample (20000 bytes at 500 Hz), is reused for every lead.
        // Native byte order lets the native side read the ints directly.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(samples.getSampleCount() * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        final IntBuffer intBuffer = byteBuffer.asIntBuffer();
        // Each lead is copied into the shared buffer and handed over before the buffer is
        // overwritten for the next lead, so the native call has to be made inside the loop.
        for (ISignal signal : leadConfig.getSignals()) {
            final EETMLead etmLead = EETMLead.fromSignal(signal);
            fillLeadToBuffer(samples, signal, intBuffer);
            checkReturnCode(ETMNativeInterface.SetETMRhythmLong(etmObject, intBuffer, etmLead.getEtmLeadId()));
        }
        // The pacemaker channel is 1 at each sample carrying the PM_TRIGGER marker and 0
        // elsewhere, sent under the PACEMAKER lead id after all signal leads.
        intBuffer.rewind();
        for (int idx = 0, max = samples.getSampleCount(); idx < max; idx++) {
            intBuffer.put(samples.isMarkerSet(idx, EMarker.PM_TRIGGER) ? 1 : 0);
        }
        // The put loop leaves the position at the end, so the buffer is rewound again before being
        // handed to the native call.
        intBuffer.rewind();
        checkReturnCode(ETMNativeInterface.SetETMRhythmLong(etmObject, intBuffer, EETMLead.PACEMAKER.getEtmLeadId()));
    }

    /**
     * Applies the same frequency, resolution and length checks as setRhythmData, but sends each
     * lead as 16-bit shorts, 2 bytes per sample (1200 bytes at 500 Hz). No pacemaker channel is
     * sent here.
     */
    @Override
    public void setAverageData(ISampleList2D averageData) {
        if (!Objects.equals(averageData.getMetaData().getSamplingFrequency(), config.getSamplingFrequency())) {
            throw new IllegalArgumentException("ETM average input data must be sampled with " + config.getSamplingFrequency() + " but are sampled with " + averageData.getMetaData().getSamplingFrequency());
        }
        if (!Objects.equals(averageData.getMetaData().getResolution(), Resolution.ONE_MICRO)) {
            throw new IllegalArgumentException("ETM average input data must have a resolution of 1 uV/bit");
        }
        if (averageData.getSampleCount() != getAverageSampleCount()) {
            throw new IllegalArgumentException("ETM average input data must be " + getAverageSampleCount() + " samples long but got " + averageData.getSampleCount());
        }
        final ELeadConfiguration leadConfig = config.getLeadConfiguration();
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(averageData.getSampleCount() * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        final ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        for (ISignal signal : leadConfig.getSignals()) {
            final EETMLead etmLead = EETMLead.fromSignal(signal);
            fillLeadToBuffer(averageData, signal, shortBuffer);
            checkReturnCode(ETMNativeInterface.SetMedianLeadsETM(etmObject, shortBuffer, etmLead.getEtmLeadId()));
        }
    }

	/**
	 * Writes global measurement id 6, the same id that updateGlobalResults later reads back as HR
	 * and ETM_HR.
	 */
	@Override
	public void setHR(int heartrate) {
		ETMNativeInterface.ETM_SetGlobMeas(etmObject, 6, heartrate);
	}

	/**
	 * Writes global measurement id 7, the same id that updateGlobalResults later reads back as
	 * ETM_RR.
	 */
	@Override
	public void setRR(int rr) {
		ETMNativeInterface.ETM_SetGlobMeas(etmObject, 7, rr);
	}

	/**
	 * Rewinds before and after filling, so the native reader always starts at position 0. The cast
	 * to short keeps only the low 16 bits, so a sample of 40000 arrives as -25536.
	 */
	private void fillLeadToBuffer(ISampleList2D samples, ISignal signal, ShortBuffer buffer) {
        buffer.rewind();
        final int signalIdx = samples.getMetaData().getSignalIdx(signal);
        if (signalIdx >= 0) {
            for(int idx = 0, max = samples.getSampleCount(); idx < max; idx++){
                buffer.put((short)samples.getValue(idx, signalIdx));
            }
        } else {
            // A lead missing from the input (index below zero) is still sent at full length as
            // zeros; the countdown writes exactly getSampleCount() values.
            for(int idx = samples.getSampleCount(); --idx >= 0; ){
                buffer.put((short)0);
            }
        }
        buffer.rewind();
    }

    /**
     * Works like the short variant, but keeps the full int sample value.
     */
    private void fillLeadToBuffer(ISampleList2D samples, ISignal signal, IntBuffer buffer) {
        buffer.rewind();
        final int signalIdx = samples.getMetaData().getSignalIdx(signal);
        if (signalIdx >= 0) {
            for(int idx = 0, max = samples.getSampleCount(); idx < max; idx++){
                buffer.put(samples.getValue(idx, signalIdx));
            }
        } else {
            for(int idx = samples.getSampleCount(); --idx >= 0; ){
                buffer.put(0);
            }
        }
        buffer.rewind();
    }

    @Override
    public void measureResting() {
        // A return code of 6 or 106 raises ETMMeasurementException ("Too few QRS detected"); any
        // other nonzero code raises ETMNativeException.
        checkMeasureReturnCode(ETMNativeInterface.MeasRestETM(etmObject));
    }

    @Override
    public void remeasureResting(int pOn, int pOff, int qrsOn, int qrsOff, int tOff) {
        // The five fiducial points are narrowed to short before the call; checkMeasureReturnCode
        // handles the result the same way as measureResting does.
        checkMeasureReturnCode(ETMNativeInterface.ReMeasRestETM(etmObject, (short) pOn, (short) pOff, (short) qrsOn, (short) qrsOff, (short) tOff));
    }

    @Override
    public void measureExercise(EExercisePhase phase) {
        // The phase id is cast to byte and then to short, keeping only its low 8 bits
        // sign-extended, so an id of 200 would be sent as -56.
        checkMeasureReturnCode(ETMNativeInterface.ExerciseTestETM((short) (byte) phase.getPhaseId(), etmObject));
    }

    @Override
    public IImmutableMeasurementSet getGlobalResults() {
        IMutableMeasurementSet globals = new MutableMeasurementSet();
        updateGlobalResults(globals);
        return ImmutableMeasurementSet.createWithoutClone(globals);
    }

    @Override
    public void updateGlobalResults(IMutableMeasurementSet globals) {
        updateMeasurement(globals, ECalculatedSignal.P_ON, EResolution.NONE, getGlobalResult(1), false);
        updateMeasurement(globals, ECalculatedSignal.P_OFF, EResolution.NONE, getGlobalResult(2), false);
        updateMeasurement(globals, ECalculatedSignal.QRS_ON, EResolution.NONE, getGlobalResult(3), false);
        updateMeasurement(globals, ECalculatedSignal.QRS_OFF, EResolution.NONE, getGlobalResult(4), false);
        updateMeasurement(globals, ECalculatedSignal.T_OFF, EResolution.NONE, getGlobalResult(5), false);
        // HR and ETM_HR are both read from global id 6, so they always carry the same value.
        updateMeasurement(globals, ENumericSignal.HR, EResolution.NONE, getGlobalResult(6), false);
        updateMeasurement(globals, ECalculatedSignal.ETM_HR, EResolution.NONE, getGlobalResult(6), false);
        updateMeasurement(globals, ECalculatedSignal.ETM_RR, EResolution.MILLI, getGlobalResult(7), false);
        updateMeasurement(globals, ECalculatedSignal.PQ, EResolution.MILLI, getGlobalResult(8), false);
        updateMeasurement(globals, ECalculatedSignal.P_DUR, EResolution.MILLI, getGlobalResult(9), false);
        updateMeasurement(globals, ECalculatedSignal.QRS, EResolution.MILLI, getGlobalResult(10), false);
        updateMeasurement(globals, ECalculatedSignal.QT, EResolution.MILLI, getGlobalResult(11), false);
        updateMeasurement(globals, ECalculatedSignal.QTC, EResolution.MILLI, getGlobalResult(12), false);
        updateMeasurement(globals, ECalculatedSignal.QTC_FRAMINGHAM, EResolution.MILLI, getGlobalResult(38), false);
        updateMeasurement(globals, ECalculatedSignal.QTC_FRIDERICIA, EResolution.MILLI, getGlobalResult(36), false);
        updateMeasurement(globals, ECalculatedSignal.QTC_HODGES, EResolution.MILLI, getGlobalResult(37), false);
        updateMeasurement(globals, ECalculatedSignal.SOKOLOW_LYON_IDX, EResolution.MICRO, getGlobalResult(39), false);
        updateMeasurement(globals, ECalculatedSignal.CORNELL_VOLTAGE, EResolution.MICRO, getGlobalResult(40), false);
        updateMeasurement(globals, ECalculatedSignal.LEWIS_IDX, EResolution.MICRO, getGlobalResult(41), false);
        updateMeasurement(globals, ECalculatedSignal.ROMHILT_SCORE, EResolution.NONE, getGlobalResult(42), false);
        // Bezugsachsen
        updateMeasurement(globals, ECalculatedSignal.AXIS_P, EResolution.NONE, getGlobalResult(13), true);
        updateMeasurement(globals, ECalculatedSignal.AXIS_QRS, EResolution.NONE, getGlobalResult(14), true);
        updateMeasurement(globals, ECalculatedSignal.AXIS_T, EResolution.NONE, getGlobalResult(15), true);

        // The CCAA ST score at global id 26 is only read in CCAA advice mode; in other modes any
        // existing entry in the set is left untouched.
        if(config.getAdviceType() == EAdviceType.CCAA)
            updateMeasurement(globals, ECalculatedSignal.CCAA_ST_SCORE, EResolution.MICRO, getGlobalResult(26), true);
    }

	/**
	 * Stores the value only when it is below 10000 and is either nonzero or zero is allowed;
	 * otherwise any old entry for the signal is removed. For example, 10000 is removed, 0 is
	 * removed unless allowZero is set, and -30 is stored because negatives pass the bound.
	 */
	private void updateMeasurement(IMutableMeasurementSet measurementMap, ISignal signal, EResolution factor, int value, boolean allowZero) {
		if (value < 10000 && (allowZero || value != 0)) {
			measurementMap.put(new Measurement(signal, factor, value));
		} else {
			measurementMap.remove(signal);
		}
	}

    private int getGlobalResult(int globalSignalId) {
        return ETMNativeInterface.GetGlobMeasETM(etmObject, globalSignalId);
    }

    @Override
    public IImmutableMeasurementSet getLeadSpecificResults() {
        IMutableMeasurementSet results = new MutableMeasurementSet();
        updateLeadSpecificResults(results);
        return ImmutableMeasurementSet.createWithoutClone(results);
    }

    @Override
    public void updateLeadSpecificResults(IMutableMeasurementSet results) {
        for (ISignal lead : config.getLeadConfiguration().getSignals()) {
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.PPOS_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.Q_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.Q_DUR, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.QT_INTV, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.R_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.R_DUR, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.S_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.S_DUR, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.RPR_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.RPR_DUR, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.SPR_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.SPR_DUR, EResolution.MILLI, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.TPOS_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.TNEG_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.ST_SLP, EResolution.NONE, true);

            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.PNEG_AMPL, EResolution.MICRO, false);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.ST_INTEG, EResolution.MICRO, true);

            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J10_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J20_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J30_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J40_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J50_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J60_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J70_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J80_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J90_AMPL, EResolution.MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J100_AMPL, EResolution.MICRO, true);

            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J10_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J20_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J30_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J40_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J50_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J60_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J70_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J80_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J90_SLP, EResolution.HUNDRED_MICRO, true);
            updateLeadSpecifcMeasurement(results, lead, ELeadMeasurement.J100_SLP, EResolution.HUNDRED_MICRO, true);


        }
        if(config.getAdviceType() == EAdviceType.CCAA )
            updateCCAAResults(results);
    }

    /**
     * Uses the same rule as updateMeasurement. Removal uses the key from getSignalForLead, so it
     * drops the entry stored for this lead and measurement.
     */
    private void updateLeadSpecifcMeasurement(IMutableMeasurementSet measurementMap, ISignal lead, ELeadMeasurement leadMeasurement, EResolution factor, boolean allowZero) {
        int value = getLeadSpecificResult(lead, leadMeasurement);
        if (value < 10000 && (allowZero || value != 0)) {
            measurementMap.put(new Measurement(leadMeasurement, lead, factor, value));
        } else {
            measurementMap.remove(leadMeasurement.getSignalForLead(lead));
        }
    }

    /**
     * Maps the generic lead and measurement to the ETM ids before querying the native object.
     */
    private int getLeadSpecificResult(ISignal lead, ELeadMeasurement leadMeasurement) {
        final EETMLead etmLead = EETMLead.fromSignal(lead);
        final EETMLeadMeasurement etmMeasurement = EETMLeadMeasurement.fromLeadMeasurement(leadMeasurement);
        return ETMNativeInterface.GetLeadMeasETMNew(etmObject, etmLead.getEtmLeadId(), etmMeasurement.getMeasurementId());
    }

    /**
     * Walks the native table at data id 16 as consecutive 16-bit values, row by row, with one row
     * per entry of WELLENS_TABLE_ROW_SIGNALS and one column per entry of
     * WELLENS_TABLE_COLUMNS_SIGNALS. With C columns, row r starts at byte 2·r·C.
     */
    private void updateCCAAResults(IMutableMeasurementSet results){
        Pointer pointerToDataArray = ETMNativeInterface.GetDataAddress(etmObject, (short) 16);
        int shortOffset = 0;

        short value;
        for(ELeadMeasurement leadmeas: ETMNativeDefines.WELLENS_TABLE_ROW_SIGNALS){
            for(int signalIdx = 0; signalIdx < ETMNativeDefines.WELLENS_TABLE_COLUMNS_SIGNALS.size(); signalIdx++){
                // column 13 is present in the native table but not reported
                if(signalIdx == 13){
                    // The offset still advances by 2 bytes, so the columns after 13 and all later
                    // rows stay aligned with the native layout.
                    shortOffset+=2;
                    continue;
                }
                // getShort reads a signed value, and it is stored as is without the 10000 and zero
                // filtering used for other results.
                value = pointerToDataArray.getShort(shortOffset);
                Measurement meas = new Measurement(leadmeas, ETMNativeDefines.WELLENS_TABLE_COLUMNS_SIGNALS.get(signalIdx), EResolution.NONE, value);
                results.put(meas);
                shortOffset+=2;
            }
        }
    }

    @Override
    public IImmutableSampleList2D getAverageLeads() {
        final int sampleCount = getAverageSampleCount();
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(averageInfo, sampleCount);
        for (ISignal signal : config.getLeadConfiguration().getSignals()) {
            short etmLeadId = EETMLead.fromSignal(signal).getEtmLeadId();
            int signalIdx = samples.getMetaData().getSignalIdx(signal);
            copyShortSamples(ETMNativeInterface.GetMedianLeadsETM(etmObject, etmLeadId), samples, signalIdx, sampleCount);
        }
        // Only indices within 0 and the sample count minus 1 are marked; at 500 Hz, with 600
        // samples, an onset of 650 or -1 is skipped.
        fillMarkerIfValid(samples, getGlobalResult(1), EMarker.P_ONSET);
        fillMarkerIfValid(samples, getGlobalResult(2), EMarker.P_OFFSET);
        fillMarkerIfValid(samples, getGlobalResult(3), EMarker.QRS_ONSET);
        fillMarkerIfValid(samples, getGlobalResult(4), EMarker.QRS_OFFSET);
        fillMarkerIfValid(samples, getGlobalResult(5), EMarker.T_OFFSET);
        return ImmutableSampleList2D.createWithoutClone(samples);
    }

    private void fillMarkerIfValid(IMutableSampleList2D sampleList, int sampleIdx, EMarker marker) {
        if (sampleIdx >= 0 && sampleIdx < sampleList.getSampleCount()) {
            sampleList.setMarker(sampleIdx, marker);
        }
    }

    /**
     * Reads sampleCount consecutive 16-bit values from the native memory behind the reference,
     * stepping 2 bytes per sample, into one column of the target.
     */
    private void copyShortSamples(ShortByReference source, IMutableSampleList2D target, int signalIdx, int sampleCount) {
        final Pointer sourcePointer = source.getPointer();
        long rawSourceIndex = 0;
        for (int index = 0; index < sampleCount; index++) {
            target.setValue(index, signalIdx, sourcePointer.getShort(rawSourceIndex));
            rawSourceIndex += 2;
        }
    }

    @Override
    public IImmutableSampleList2D getAveragePLeads() {
        final int sampleCount = getAverageSampleCount();
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(averageInfo, sampleCount);
        for (ISignal signal : config.getLeadConfiguration().getSignals()) {
            short etmLeadId = EETMLead.fromSignal(signal).getEtmLeadId();
            int signalIdx = samples.getMetaData().getSignalIdx(signal);
            copyShortSamples(ETMNativeInterface.GetMedianPLeadsETM(etmObject, etmLeadId), samples, signalIdx, sampleCount);
        }
        return ImmutableSampleList2D.createWithoutClone(samples);
    }

    @Override
    public IImmutableSampleList2D getRhythmVA() {
        final int sampleCount = getRhythmSampleCount();
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(rhythmInfo, sampleCount);
        for (ISignal signal : config.getLeadConfiguration().getSignals()) {
            short etmLeadId = EETMLead.fromSignal(signal).getEtmLeadId();
            int signalIdx = samples.getMetaData().getSignalIdx(signal);
            copyShortSamples(ETMNativeInterface.GetETMRhythmVA(etmObject, etmLeadId), samples, signalIdx, sampleCount);
        }
        return ImmutableSampleList2D.createWithoutClone(samples);
    }

    @Override
    public IImmutableSampleList2D getRhythmAA() {
        final int sampleCount = getRhythmSampleCount();
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(rhythmInfo, sampleCount);
        for (ISignal signal : config.getLeadConfiguration().getSignals()) {
            short etmLeadId = EETMLead.fromSignal(signal).getEtmLeadId();
            int signalIdx = samples.getMetaData().getSignalIdx(signal);
            copyShortSamples(ETMNativeInterface.GetETMRhythmAA(etmObject, etmLeadId), samples, signalIdx, sampleCount);
        }
        return ImmutableSampleList2D.createWithoutClone(samples);
    }

    @Override
    public IntegerList getInterpretationCodes() {
        final ShortByReference interpretationCodes = ETMNativeInterface.GetInterpCodeETM(etmObject);
        final IntegerList interpretationCodeList = new IntegerList();
        // Codes are read as 16-bit values until the first zero; masking with 0xFFFF makes the
        // value non-negative, so a raw 0x8001 is kept as 32769 instead of ending the list.
        for (int index = 0, code = 0; (code = interpretationCodes.getPointer().getShort(index) & 0xFFFF) > 0; index += 2) {
            interpretationCodeList.add(code);
        }
        return interpretationCodeList;
    }

    @Override
    public IntegerList getAdviceCodes() {
        // Advice codes come from native data id 6 and use the same zero-terminated 16-bit layout
        // as the interpretation codes.
        final Pointer adviceCodesPointer = ETMNativeInterface.GetDataAddress(etmObject, (short) 6);
        final IntegerList adviceCodes = new IntegerList();
        for (int index = 0, code = 0; (code = adviceCodesPointer.getShort(index) & 0xFFFF) > 0; index += 2) {
            adviceCodes.add(code);
        }
        return adviceCodes;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!closed) {
            ETMNativeInterface.CloseETMIntf(etmObject);
        }
        super.finalize();
    }

    /**
     * Used for the measure calls, where codes 6 and 106 raise ETMMeasurementException; every other
     * code falls through to checkReturnCode.
     */
    private void checkMeasureReturnCode(int resultCode) {
        switch (resultCode) {
            case 6:
            case 106:
                throw new ETMMeasurementException("Too few QRS detected", resultCode, config);
            default:
                checkReturnCode(resultCode);
        }
    }

    /**
     * Zero is the only success code; any other value raises ETMNativeException carrying the code
     * and the config.
     */
    private void checkReturnCode(int resultCode) {
        switch (resultCode) {
            case 0:
                return;
            default:
                throw new ETMNativeException("Error while calling ETM", resultCode, config);
        }
    }

}
