/*
 * Immutable, final event carrying one analysis result enum. shiftBy copies it with a moved
 * timestamp, and equals and hashCode extend Event's with that result.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAnalysisResult;

import java.util.Objects;

public final class AnalysisResultEvent extends Event {
    private final EAnalysisResult analysisResult;

    public AnalysisResultEvent(int timestamp, EAnalysisResult analysisResult) {
        super(EEventType.ANALYSIS_RESULT, timestamp);
        this.analysisResult = analysisResult;
    }

    public EAnalysisResult getAnalysisResult() {
        return analysisResult;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // The enum reference can be shared between the copies because enum constants are
        // singletons.
        return new AnalysisResultEvent(getTimestamp() + milliseconds, analysisResult);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Objects.hashCode maps a null result to 0, so hashing does not fail when the constructor
        // was given null.
        hash = 89 * hash + Objects.hashCode(this.analysisResult);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AnalysisResultEvent other = (AnalysisResultEvent) obj;
        // Reference comparison is exact for enum constants and also treats two null results as
        // equal.
        if (this.analysisResult != other.analysisResult) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AnalysisResultEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", analysisResult=" + analysisResult + '}';
    }

}
