/*
 * Records a calibration event: the inherited event timestamp, the calibration's own date-time held
 * by DateTimeEvent in UTC, and five short calibration readings. Two constructors feed the same
 * state. One first parses the date-time from its compact string form, and the other takes a
 * ZonedDateTime directly. shiftBy moves only the event timestamp, and equals and hashCode add the
 * five readings to the DateTimeEvent comparison, which covers the date-time.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

import java.time.ZonedDateTime;

public class CalibrationEvent extends DateTimeEvent {

    /**
     * The five readings are stored as raw shorts, with no unit conversion or range check in this
     * class.
     */
    private short calibrationRelHumidity;
    private short calibrationTemperature;
    private short calibrationAltitude;
    private short calibrationAbsPressure;
    private short calibrationAcceptedDeviation;
    
    public CalibrationEvent(int timestamp, String calibrationTimestamp, short calibrationRelHumidity, short calibrationTemperature,
            short calibrationAltitude, short calibrationRelPressure, short calibrationAcceptedDeviation) {
        // Parsing happens before delegation, so a null string gives an IllegalArgumentException
        // and a malformed one gives the parse exception from java.time.
        this(timestamp, fromDateTimeString(calibrationTimestamp), calibrationRelHumidity, calibrationTemperature,
                calibrationAltitude, calibrationRelPressure, calibrationAcceptedDeviation);
    }
        
    public CalibrationEvent(int timestamp, ZonedDateTime calibrationTimestamp, short calibrationRelHumidity, short calibrationTemperature,
            short calibrationAltitude, short calibrationAbsPressure, short calibrationAcceptedDeviation
            ) {
        super(EEventType.CALIBRATION, timestamp, calibrationTimestamp);
        this.calibrationRelHumidity = calibrationRelHumidity;
        this.calibrationTemperature = calibrationTemperature;
        this.calibrationAltitude = calibrationAltitude;
        this.calibrationAbsPressure = calibrationAbsPressure;
        this.calibrationAcceptedDeviation = calibrationAcceptedDeviation;
    }
    
    public short getCalibrationRelHumidity() {
        return calibrationRelHumidity;
    }

    public short getCalibrationTemperature() {
        return calibrationTemperature;
    }

    public short getCalibrationAltitude() {
        return calibrationAltitude;
    }

    public short getCalibrationAbsPressure() {
        return calibrationAbsPressure;
    }

    public short getCalibrationAcceptedDeviation() {
        return calibrationAcceptedDeviation;
    }
    
    public ZonedDateTime getCalibrationDateTime() {
        // Returns the same value as getDateTime(), already normalised to UTC by the DateTimeEvent
        // constructor.
        return super.getDateTime();
    }

    @Override
    public DateTimeEvent shiftBy(int millis) {
        // This override is needed because DateTimeEvent.shiftBy would build a plain DateTimeEvent
        // and drop the readings; the calibration date-time stays the same and only the event
        // timestamp moves.
        return new CalibrationEvent(getTimestamp() + millis, getCalibrationDateTime(), getCalibrationRelHumidity(), getCalibrationTemperature(),
                getCalibrationAltitude(), getCalibrationAbsPressure(), getCalibrationAcceptedDeviation()
        );
    }

    @Override
    public int hashCode() {
        // Starts from DateTimeEvent.hashCode, which already folds in the date-time, so it is not
        // repeated here.
        int hash = super.hashCode();
        hash = 43 * hash + this.calibrationRelHumidity;
        hash = 43 * hash + this.calibrationTemperature;
        hash = 43 * hash + this.calibrationAltitude;
        hash = 43 * hash + this.calibrationAbsPressure;
        hash = 43 * hash + this.calibrationAcceptedDeviation;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final CalibrationEvent other = (CalibrationEvent) obj;
        if (this.calibrationRelHumidity != other.calibrationRelHumidity) { return false; }
        if (this.calibrationTemperature != other.calibrationTemperature) { return false; }
        if (this.calibrationAltitude != other.calibrationAltitude) { return false; }
        if (this.calibrationAbsPressure != other.calibrationAbsPressure) { return false; }
        if (this.calibrationAcceptedDeviation != other.calibrationAcceptedDeviation) { return false; }
        // The readings are compared first as cheap short checks; DateTimeEvent.equals then repeats
        // the null and class checks and compares the date-time.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "CalibrationEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", "
                + "calibrationTimestamp=" + getDateTimeString() + ", calibrationRelHumidity=" + calibrationRelHumidity 
                + ", calibrationTemperature=" + calibrationTemperature + ", calibrationAltitude=" + calibrationAltitude 
                + ", calibrationAbsPressure=" + calibrationAbsPressure + ", calibrationAcceptedDeviation=" + calibrationAcceptedDeviation + '}';
    }
}
