/*
 * Formats elapsed milliseconds at a scale of seconds, minutes or hours, either as a relative
 * duration or as a clock-like time. Each constant pairs a display pattern string with a formatting
 * function for each form. The static helpers first pick the scale from a total length through
 * getBestScaleFormat, then apply that constant's function to the value. Two prebuilt formatters
 * instead render wall-clock times from a start instant plus an offset.
 */
package ch.schiller.ecg.pdms.model;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.function.Function;

import javax.annotation.Nonnull;

public enum ETimeScaleFormat
{
	/**
	 * Second uses formatSeconds for both forms, so neither form gets a '+' prefix; the Minute and
	 * Hour duration functions add one.
	 */
	Second("s", ETimeScaleFormat::formatSeconds, "s", ETimeScaleFormat::formatSeconds),
	Minute("+mm:ss", ETimeScaleFormat::formatMinutesAsDuration, "mm:ss", ETimeScaleFormat::formatMinutesAsTime),
	Hour("+H:mm:ss", ETimeScaleFormat::formatMillisecondsAsDuration, "H:mm:ss", ETimeScaleFormat::formatHoursAsTime);

	/**
	 * Prints hours unpadded in one or two digits and minutes and seconds in two, as in "+7:05:09";
	 * HOUR_OF_DAY limits the hours to values below 24.
	 */
	public static final DateTimeFormatter RELATIVE_TIMEFORMAT = new DateTimeFormatterBuilder().appendLiteral('+').appendValue(ChronoField.HOUR_OF_DAY, 1, 2, SignStyle.NEVER).appendLiteral(':')
			.appendValue(ChronoField.MINUTE_OF_HOUR, 2, 2, SignStyle.NEVER).appendLiteral(':').appendValue(ChronoField.SECOND_OF_MINUTE, 2, 2, SignStyle.NEVER).toFormatter();
	/**
	 * Same fields as RELATIVE_TIMEFORMAT but with two-digit hours and no '+'; the two-argument
	 * formatMillisecondsAsTime uses it.
	 */
	public static final DateTimeFormatter ABSOLUTE_TIMEFORMAT = new DateTimeFormatterBuilder().appendValue(ChronoField.HOUR_OF_DAY, 2, 2, SignStyle.NEVER).appendLiteral(':')
			.appendValue(ChronoField.MINUTE_OF_HOUR, 2, 2, SignStyle.NEVER).appendLiteral(':').appendValue(ChronoField.SECOND_OF_MINUTE, 2, 2, SignStyle.NEVER).toFormatter();

	private final String timeFormat;
	private final String durationFormat;
	private final Function<Long, String> durationFormatFnt;
	private final Function<Long, String> timeFormatFnt;

	private ETimeScaleFormat(String durationFormat, Function<Long, String> durationFormatFnt, String timeFormat, Function<Long, String> timeFormatFnt)
	{
		this.durationFormat = durationFormat;
		this.durationFormatFnt = durationFormatFnt;
		this.timeFormat = timeFormat;
		this.timeFormatFnt = timeFormatFnt;
	}

	public String getTimeFormat()
	{
		return timeFormat;
	}

	public String formatAsTime(long millis)
	{
		return timeFormatFnt.apply(millis);
	}

	public String getDurationFormat()
	{
		return durationFormat;
	}

	public String formatAsDuration(long millis)
	{
		return durationFormatFnt.apply(millis);
	}

	/**
	 * Return best time scale format for given duration.
	 */
	static ETimeScaleFormat getBestScaleFormat(long durationInMs)
	{
		// Both thresholds are exclusive: 59 999 ms picks Second, exactly 60 000 picks Minute, and
		// 3 600 000 picks Hour.
		if (durationInMs < Duration.ofMinutes(1).toMillis())
		{
			return Second;
		}
		else if (durationInMs < Duration.ofHours(1).toMillis())
		{
			return Minute;
		}
		return Hour;
	}

	public static String formatDuration(long durationInMs)
	{
		return formatDuration(durationInMs, durationInMs);
	}

	/**
	 * The scale comes from the total, not from the value itself, so values formatted against one
	 * total share a format: 30 000 ms within a 7 200 000 ms total gives "+0:00:30" rather than
	 * "30".
	 */
	public static String formatDuration(long durationInMs, long totalDurationInMs)
	{
		return getBestScaleFormat(totalDurationInMs).formatAsDuration(durationInMs);
	}

	public static String formatTime(long timeInMs)
	{
		return formatTime(timeInMs, timeInMs);
	}

	public static String formatTime(long timeInMs, long totalTimeInMs)
	{
		return getBestScaleFormat(totalTimeInMs).formatAsTime(timeInMs);
	}

	private static String formatSeconds(long millis)
	{
		// Integer division truncates, so 59 999 gives "59".
		return String.valueOf((millis / 1000));
	}

	private static String formatMinutesAsDuration(long millis)
	{
		return "+" + formatMinutesAsTime(millis);
	}

	private static String formatMinutesAsTime(long millis)
	{
		// Minutes are not wrapped at 60, so 3 725 000 ms gives "62:05".
		long seconds = (millis / 1000) % 60;
		long minutes = (millis / 1000) / 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	private static String formatHoursAsTime(long millis)
	{
		// Truncates to whole seconds first; 3 725 000 ms gives "1:02:05".
		long seconds = (millis / 1000) % 60;
		long minutes = ((millis / 1000) / 60) % 60;
		long hours = (millis / 1000) / 3600;
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Renders "+H:mm:ss"; hours are not wrapped at 24, so 90 000 000 ms gives "+25:00:00".
	 */
	public static String formatMillisecondsAsDuration(long millis)
	{
		return "+" + formatHoursAsTime(millis);
	}

	public static String formatMillisecondsAsTime(@Nonnull ZonedDateTime startTime, long millis)
	{
		return formatMillisecondsAsTime(startTime, millis, ABSOLUTE_TIMEFORMAT);
	}

	public static String formatMillisecondsAsTime(@Nonnull ZonedDateTime startTime, long millis, DateTimeFormatter formatter)
	{
		// Adds the offset as nanoseconds, then converts to the JVM default zone, so the printed
		// clock time follows that zone whatever zone startTime carries.
		return startTime.plusNanos(millis * 1000000L).withZoneSameInstant(ZoneId.systemDefault()).format(formatter);
	}
}
