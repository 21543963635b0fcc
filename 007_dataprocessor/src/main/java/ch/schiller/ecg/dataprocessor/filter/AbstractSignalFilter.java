/*
 * Shared base for signal filters. It holds the sample format a filter accepts and the one it
 * produces. It checks that the incoming and outgoing sample lists carry exactly those formats and
 * throws DataProcessorException otherwise. The check can be switched off per filter, which the
 * compound filters do for their members.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.ISignalFilter;

public abstract class AbstractSignalFilter implements ISignalFilter {

    final SignalMetaData2D inputMetaData;
    final SignalMetaData2D outputMetaData;
    /**
     * Package-visible and false by default, so checks run until setSkipMetaDataCheck(true) is
     * called; it then stays set until changed again.
     */
    boolean skipMetaDataCheck;

    public AbstractSignalFilter(SignalMetaData2D inputMetaData, SignalMetaData2D outputMetaData) {
        this.inputMetaData = inputMetaData;
        this.outputMetaData = outputMetaData;
    }

    public final SignalMetaData2D getInputMetaData() {
        return inputMetaData;
    }

    public final SignalMetaData2D getOutputMetaData() {
        return outputMetaData;
    }

    public final void setSkipMetaDataCheck(boolean skip) {
        skipMetaDataCheck = skip;
    }

    protected final void checkMetaData(ISampleList2D input, ISampleList2D output) {
        if (skipMetaDataCheck) {
            return;
        }
        // The input is tested first, so when both formats are wrong only the input mismatch is
        // reported.
        if (!input.getMetaData().equals(inputMetaData)) {
            throw new DataProcessorException(String.format("Input data have wrong meta information. Expected %s but got %s", inputMetaData, input.getMetaData()));
        } else if (!output.getMetaData().equals(outputMetaData)) {
            throw new DataProcessorException(String.format("Output data have wrong meta information. Expected %s but got %s", outputMetaData, output.getMetaData()));
        }
    }

    protected final void checkMetaData(ISampleList2D input, ISampleList2D output, boolean supportsInPlaceFiltering) {
        if (skipMetaDataCheck) {
            return;
        }
        // When filtering in place the single list carries the input format, so only that is
        // checked and the output format is not compared.
        if (supportsInPlaceFiltering && input == output) {
            if (!input.getMetaData().equals(inputMetaData)) {
                throw new DataProcessorException(String.format("Input data have wrong meta information. Expected %s but got %s", inputMetaData, input.getMetaData()));
            }
        } else if (!input.getMetaData().equals(inputMetaData)) {
            throw new DataProcessorException(String.format("Input data have wrong meta information. Expected %s but got %s", inputMetaData, input.getMetaData()));
        } else if (!output.getMetaData().equals(outputMetaData)) {
            throw new DataProcessorException(String.format("Output data have wrong meta information. Expected %s but got %s", outputMetaData, output.getMetaData()));
        }
    }
}
