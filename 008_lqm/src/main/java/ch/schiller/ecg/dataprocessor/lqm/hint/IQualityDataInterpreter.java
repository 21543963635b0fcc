package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.List;

/**
 * Java Functional interface to interpret current lqm data and generate a list of QualityHints that describe
 * important states of the quality data to the user. Typical clients can be an ECG Display component,
 * or a post-processing statistics sink.
 */
@FunctionalInterface
public interface IQualityDataInterpreter
{
    /**
     * Implementations return an empty list rather than null when there is nothing to report;
     * offset data may be null.
     */
    List<QualityHint> interpret(ISampleList2D ecgSampleData, ISampleList2D offsetSampleData, IMeasurementSet lqmQualityResults);
}
