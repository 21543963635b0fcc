/*
 * Adds an absolute date-time to an event, normalised to UTC whether it arrives as a ZonedDateTime
 * or as a 14-digit string. One formatter converts in both directions, so parsing and
 * getDateTimeString share a pattern. Subclasses such as CalibrationEvent must override shiftBy
 * themselves, because the version here always returns a plain DateTimeEvent.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateTimeEvent extends Event {
    
    private static final String            PATTERN_DATE = "yyyyMMdd";
    private static final String            PATTERN_TIME = "HHmmss";
    /**
     * The pattern is a four-digit year, month, day, hour, minute and second with no separators;
     * withZone(UTC) supplies the zone the text lacks, so parsed values are in UTC.
     */
    private static final DateTimeFormatter FORMATTER    = DateTimeFormatter.ofPattern(PATTERN_DATE + PATTERN_TIME).withZone(ZoneOffset.UTC);
    
    private final ZonedDateTime dateTime;

    protected DateTimeEvent(EEventType type, int timestamp, ZonedDateTime dateTime) {
        super(type, timestamp);
        // withZoneSameInstant keeps the instant and changes only the zone, so the same moment
        // given in different zones ends up equal here.
        this.dateTime = dateTime.withZoneSameInstant(ZoneOffset.UTC);
    }
    
    protected DateTimeEvent(EEventType type, int timestamp, String dateTime) {
        super(type, timestamp);
        this.dateTime = fromDateTimeString(dateTime);
    }
    
    protected static ZonedDateTime fromDateTimeString(String dateTime) {
        if (dateTime == null) {
            throw new IllegalArgumentException("DateTime string cannot be null");
        }
        return ZonedDateTime.parse(dateTime, FORMATTER);
    }
    
    public ZonedDateTime getDateTime() {
        return dateTime;
    }
    
    public String getDateTimeString() {
        return dateTime.format(FORMATTER);
    }

    @Override
    public DateTimeEvent shiftBy(int millis) {
        return new DateTimeEvent(getEventType(), getTimestamp() + millis, getDateTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final DateTimeEvent other = (DateTimeEvent) obj;
        if ((this.dateTime == null) ? (other.dateTime != null) : (!this.dateTime.equals(other.dateTime))) { return false; }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 29 * hash + (this.dateTime != null ? this.dateTime.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "DateTimeEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ","
                + "dateTime=" + dateTime + '}';
    }
}
