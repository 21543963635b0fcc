package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collection of IQualityDataInterpreter subclasses to analyze current lqm data and generate a list of QualityHints
 * that describe important states of the quality data to the user. Typical clients can be an ECG Display component,
 * or a post-processing statistics sink.
 */
public final class CompoundQualityDataInterpreter
{
    private final List<IQualityDataInterpreter> subInterpreters;

    public CompoundQualityDataInterpreter(IQualityDataInterpreter... interpreters)
    {
        // The list wraps the varargs array, so interpreters are kept in the order given.
        subInterpreters = Arrays.asList(interpreters);
    }

    public List<QualityHint> interpret(ISampleList2D ecgSampleData, ISampleList2D numericSampleData, IMeasurementSet measurements)
    {
        // Hints from all interpreters are merged and sorted by EQualityHint order, most important
        // first; the sort is stable, so equal types keep interpreter order.
        return subInterpreters.stream()
                              .flatMap(interpreter -> interpreter.interpret(ecgSampleData, numericSampleData, measurements).stream())
                              .sorted((a, b) -> Integer.compare(a.getHintType().ordinal(), b.getHintType().ordinal()))
                              .collect(Collectors.toList());
    }
}
