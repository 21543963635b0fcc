package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;

import java.util.Objects;

/**
 * Quality grade according to different reference values and human body.
 *
 */
public final class SpirometryQualityGradeEvent extends Event {

    private final ESpirometryStepType stepType;
    private final ESpirometryQualityGrade qualityGrade;

    /**
     * Constructs a new event that contains a spirometry quality grade for the given step type.
     *
     * @param timestamp timestamp of the event
     * @param stepType type of the graded test segment
     * @param qualityGrade quality grade according to different reference values and the human body
     * condition
     */
    public SpirometryQualityGradeEvent(final int timestamp, final ESpirometryStepType stepType, final ESpirometryQualityGrade qualityGrade) {
        super(EEventType.SPIROMETRY_QUALITY_GRADE, timestamp);

        this.stepType = stepType;
        this.qualityGrade = qualityGrade;
    }

    /**
     * Returns the step type.
     *
     * @return step type that has been graded
     */
    public ESpirometryStepType getStepType() {
        return this.stepType;
    }

    /**
     * Returns the grade.
     *
     * @return quality grade of the step
     */
    public ESpirometryQualityGrade getQualityGrade() {
        return this.qualityGrade;
    }

    @Override
    public Event shiftBy(final int milliseconds) {
        // A new event is built with the same step type and grade; the original stays unchanged.
        return new SpirometryQualityGradeEvent(this.getTimestamp() + milliseconds, // Just shift by the given amount
                stepType, qualityGrade);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Objects.hashCode returns 0 for null fields, matching equals, which compares the enums by
        // reference and treats two nulls as equal.
        hash = 17 * hash + Objects.hashCode(this.stepType);
        hash = 17 * hash + Objects.hashCode(this.qualityGrade);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut lets the same instance return true before any field is compared.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final SpirometryQualityGradeEvent other = (SpirometryQualityGradeEvent) obj;
        if (this.stepType != other.stepType) {
            return false;
        }
        if (this.qualityGrade != other.qualityGrade) {
            return false;
        }
        // The base comparison of event type and timestamp runs after the field checks.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SpirometryQualityGradeEvent{"
                + "eventType=" + this.getEventType()
                + ", timestamp=" + this.getTimestamp()
                + ", stepType=" + this.stepType
                + ", qualityGrade=" + this.qualityGrade
                + '}';
    }
}
