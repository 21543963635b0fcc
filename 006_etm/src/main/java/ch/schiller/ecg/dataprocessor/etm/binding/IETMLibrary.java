package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.utils.IntegerList;

import java.io.Closeable;

/**
 * This interface describes the native ETM library providing ECG analysis.
 * <p>
 * This library can measure either the resting period ({@link #measureResting()},
 * {@link #remeasureResting(int, int, int, int, int)}) or an exercise test ({@link #measureExercise(EExercisePhase)}).
 */
public interface IETMLibrary extends Closeable {

    /**
     * @return The version of the library provided. Implementation defined.
     */
    String getVersionString();

    /**
     * Get the number of rhythm samples this instance is currently configured to hold.
     *
     * @return number of samples being held
     */
    int getRhythmSampleCount();

    /**
     * Describes the layout of the data set with setRhythmData.
     */
    SignalMetaData2D getRhythmDataInfo();

    /**
     * The ETM handles ECG data in two separate buffers, one of which holds the rhythm data.
     *
     * @param samples ECG data to be held in this instance
     */
    void setRhythmData(ISampleList2D samples);

    /**
     * @return the immutable set of VA rhythm samples from this instance.
     */
    IImmutableSampleList2D getRhythmVA();

    /**
     * Get the amount of samples in the average sample list
     *
     * @return the number of samples in the average sample list
     */
    int getAverageSampleCount();

    /**
     * Describes the layout of the data set with setAverageData.
     */
    SignalMetaData2D getAverageDataInfo();

    /**
     * Set the data of the average buffer.
     *
     * @param samples the average samples
     */
    void setAverageData(ISampleList2D samples);

    /**
     * @return The immutable set of average samples from this instance.
     */
    IImmutableSampleList2D getAverageLeads();

    /**
     * @return The immutable set of average P samples from this instance.
     */
    IImmutableSampleList2D getAveragePLeads();

    /**
     * Getter to access the immutable set of AA rhythm samples from this instance.
     *
     * @return the immutable set of AA rhythm samples from this instance.
     */
    IImmutableSampleList2D getRhythmAA();

    /**
     * Set the heart rate.
     *
     * @param heartRate
     */
    void setHR(int heartRate);

    /**
     * Set the RR value.
     *
     * @param RRValue
     */
    void setRR(int RRValue);

    /**
     * To be used while in resting measure mode. The ETM will measure after the rhythm data as well as
     * optional average data has bean set
     */
    void measureResting();

    /**
     * ReMeasurement for rest:
     * <p>
     * Similar to {@link #measureResting()}, but using the given reference point values.
     *
     * @param qrsOnSet                  Begin of QRS complex
     * @param qtc_endSearchWindow       End of the QTc search window
     * @param tHalfWitdth               Half width of T
     * @param BPM_measurementWindowSize Window size for the heart rate measurement
     * @param t_endSearchWindow         End of the T search window
     */
    void remeasureResting(int qrsOnSet, int qtc_endSearchWindow, int tHalfWitdth, int BPM_measurementWindowSize,
                          int t_endSearchWindow);

    /**
     * To be used when measurement of exercise mode is intended.
     */
    void measureExercise(EExercisePhase phase);

    /**
     * Get lead specific results from the ETM into the given set.
     */
    void updateLeadSpecificResults(IMutableMeasurementSet results);

    /**
     * @return measurements specific to the individual leads
     */
    IImmutableMeasurementSet getLeadSpecificResults();

    /**
     * Get global results from the ETM into the given set.
     */
    void updateGlobalResults(IMutableMeasurementSet results);

    /**
     * @return measurements from the entire measurement
     */
    IImmutableMeasurementSet getGlobalResults();

    /**
     * Getter interpretation codes from measurement operation.
     *
     * @return the interpretation codes
     */
    IntegerList getInterpretationCodes();

    /**
     * Getter advice codes from measurement operation.
     *
     * @return the advice codes
     */
    IntegerList getAdviceCodes();

    /**
     * Close all native and non-closed resources.
     */
    @Override
    void close();
}
