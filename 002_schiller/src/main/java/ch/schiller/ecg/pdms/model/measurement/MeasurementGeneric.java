package ch.schiller.ecg.pdms.model.measurement;

import ch.schiller.ecg.pdms.model.ERecordingType;

/**
 * Measurements of a recording type without its own measurement class, kept as text content.
 */
public class MeasurementGeneric extends AbstractMeasurement {

    private String content;

    @Override
    public ERecordingType getRecordingType() {
        // Always Unknown, whatever the content holds.
        return ERecordingType.Unknown;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MeasurementGeneric clone() {
        // The cast holds because super.clone copies the runtime class.
        return (MeasurementGeneric) super.clone();
    }
}
