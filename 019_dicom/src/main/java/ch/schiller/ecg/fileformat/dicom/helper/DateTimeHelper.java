package ch.schiller.ecg.fileformat.dicom.helper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Helper class to convert and work with DICOM date- and time formats (YYYYMMDDHHMMSS)
 *
 */
public final class DateTimeHelper {

  /**
   * Fourteen digits with no separators, e.g. 2021-03-05 14:07:09 becomes "20210305140709".
   */
  private static final String DICOM_DATETIME_PATTERN = "yyyyMMddHHmmss";
  private static final String DICOM_DATE_PATTERN = "yyyyMMdd";
  private static final String DICOM_TIME_PATTERN = "HHmmss";
  private static final String DICOM_DATETIMEZONE_PATTERN = "Z";

  /**
   * Read once at class load, so later changes to the JVM default zone are not picked up.
   */
  private static final ZoneId DATETIMEZONE = ZoneId.systemDefault();

  private DateTimeHelper() {}

  /**
   * Converts a ZonedDateTime to a DICOM compatible data string
   *
   * @param dateTime ZonedDateTime to convert
   * @return DICOM compatible date/time
   */
  public static String getDateTime(ZonedDateTime dateTime) {
    if (dateTime == null) {
      return null;
    }
    // withZone converts the instant to the system zone first, so a UTC input is written as local
    // wall-clock time.
    return dateTime.format(
        DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATETIME_PATTERN)
            .withZone(DateTimeHelper.DATETIMEZONE));
  }

  /**
   * Converts a LocalDate to a DICOM compatible data string
   *
   * @param date LocalDate to convert
   * @return DICOM compatible date
   */
  public static String getLocalDate(LocalDate date) {
    if (date == null) {
      return null;
    }
    // A LocalDate has no instant, so the zone set here has no effect on the output.
    return date.format(
        DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATE_PATTERN)
            .withZone(DateTimeHelper.DATETIMEZONE));
  }

  /**
   * Converts a ZonedDateTime to a DICOM compatible date string
   *
   * @param date ZonedDateTime to convert
   * @return DICOM compatible date
   */
  public static String getDate(ZonedDateTime date) {
    if (date == null) {
      return null;
    }
    return date.format(
        DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATE_PATTERN)
            .withZone(DateTimeHelper.DATETIMEZONE));
  }

  /**
   * Converts a ZonedDateTime to a DICOM compatible time string
   *
   * @param time ZonedDateTime to convert
   * @return DICOM compatible time
   */
  public static String getTime(ZonedDateTime time) {
    if (time == null) {
      return null;
    }
    return time.format(
        DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_TIME_PATTERN)
            .withZone(DateTimeHelper.DATETIMEZONE));
  }

  /**
   * Converts a ZonedDateTime to a DICOM compatible UTC offset string
   *
   * @param dateTime DateTime to convert
   * @return DICOM compatible UTC offset string
   */
  public static String getDateTimeZone(ZonedDateTime dateTime) {
    if (dateTime == null) {
      return null;
    }
    // Pattern "Z" yields the offset without a colon, e.g. "+0100", after conversion to the system
    // zone.
    return dateTime.format(
        DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATETIMEZONE_PATTERN)
            .withZone(DateTimeHelper.DATETIMEZONE));
  }

  /**
   * Converts a DICOM string YYYYMMDDHHMMSS to a ZonedDateTime
   *
   * @param dateTime DICOM compatible date and time to convert
   * @return ZonedDateTime with configured zone
   */
  public static ZonedDateTime getDateTime(String dateTime) {
    // Any parse failure, including a null or wrongly sized input, yields null rather than an
    // exception.
    try {
      DateTimeFormatter formatter =
          DateTimeFormatter.ofPattern(DICOM_DATETIME_PATTERN).withZone(DATETIMEZONE);

      return ZonedDateTime.parse(dateTime, formatter);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Converts a DICOM string YYYYMMDD to a LocalDate
   *
   * @param date DICOM compatible date to convert
   * @return LocalDate
   */
  public static LocalDate getLocalDate(String date) {
    try {
      DateTimeFormatter formatter =
          DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATE_PATTERN)
              .withZone(DateTimeHelper.DATETIMEZONE);

      // Returns null for null or malformed input.
      return LocalDate.parse(date, formatter);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Converts a DICOM string YYYYMMDD to a ZonedDateTime
   *
   * @param date DICOM compatible date to convert
   * @return ZonedDateTime with configured zone
   */
  public static ZonedDateTime getDate(String date) {
    // A date-only pattern has no time fields, so the date is parsed alone and placed at the start
    // of that day.
    try {
      DateTimeFormatter formatter =
          DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_DATE_PATTERN)
              .withZone(DateTimeHelper.DATETIMEZONE);

      return LocalDate.parse(date, formatter).atStartOfDay(DateTimeHelper.DATETIMEZONE);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Converts a DICOM string HHMMSS to a ZonedDateTime
   *
   * @param time DICOM compatible string to convert
   * @return ZonedDateTime with configured zone
   */
  public static ZonedDateTime getTime(String time) {
    // A time-only pattern has no date fields, so the time is parsed alone and placed on the
    // current date.
    try {
      DateTimeFormatter formatter =
          DateTimeFormatter.ofPattern(DateTimeHelper.DICOM_TIME_PATTERN)
              .withZone(DateTimeHelper.DATETIMEZONE);

      return LocalTime.parse(time, formatter)
          .atDate(LocalDate.now(DateTimeHelper.DATETIMEZONE))
          .atZone(DateTimeHelper.DATETIMEZONE);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Converts a timestamp to a formatted String Explanation: to get hours: hours = Duration
   * period(timestamp in ms).getSeconds() / 3600; to get minutes: minutes = Duration
   * period(timestamp in ms).minusHours(hours).getSeconds() / 60; to get seconds: seconds =
   * period.minusHours(hours).minusMinutes(minutes).getSeconds()
   *
   * @param timestamp - time in ms
   * @return String formatted time (HH:MM:SS)
   */
  public static String getFormattedTimestamp(int timestamp) {
    // Example: 3723000 ms gives hours 1, minutes 2, seconds 3, formatted as "01:02:03".
    Duration period = Duration.ofMillis(timestamp);

    // Hours are not wrapped at 24, so 90000000 ms prints "25:00:00".
    long hours = period.getSeconds() / 3600;
    // Negative input yields negative parts, so the output is not a valid HH:MM:SS.
    long minutes = period.minusHours(hours).getSeconds() / 60;
    long seconds = period.minusHours(hours).minusMinutes(minutes).getSeconds();

    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }
}
