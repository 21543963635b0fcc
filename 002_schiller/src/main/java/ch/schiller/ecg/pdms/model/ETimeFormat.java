/*
 * Clock display formats, each holding a pattern with seconds, a pattern without seconds and
 * DateTimeFormatters prebuilt from both. Format1 is 24-hour and Format2 is 12-hour with an AM/PM
 * marker.
 */
package ch.schiller.ecg.pdms.model;

import java.time.format.DateTimeFormatter;

public enum ETimeFormat
{
	Format1("HH:mm:ss", "HH:mm"), Format2("h:mm:ss a", "h:mm a");

	private final String _layoutWithSeconds;
	private final String _layoutWithoutSeconds;
	private final DateTimeFormatter _formatterWithSeconds;
	private final DateTimeFormatter _formatterWithoutSeconds;

	private ETimeFormat(String layoutWithSeconds, String layoutWithoutSeconds)
	{
		_layoutWithSeconds = layoutWithSeconds;
		_layoutWithoutSeconds = layoutWithoutSeconds;

		// DateTimeFormatter is immutable, so the two formatters built once per constant can be
		// shared by all callers.
		_formatterWithSeconds = DateTimeFormatter.ofPattern(layoutWithSeconds);
		_formatterWithoutSeconds = DateTimeFormatter
				.ofPattern(layoutWithoutSeconds);
	}

	public String getLayoutWithSeconds()
	{
		return _layoutWithSeconds;
	}

	public String getLayoutWithoutSeconds()
	{
		return _layoutWithoutSeconds;
	}

	public DateTimeFormatter getFormatterWithSeconds()
	{
		return _formatterWithSeconds;
	}

	public DateTimeFormatter getFormatterWithoutSeconds()
	{
		return _formatterWithoutSeconds;
	}

	/**
	 * Matches only the with-seconds pattern, so "HH:mm", null or any other unmatched string falls
	 * back to Format1.
	 */
	public static ETimeFormat getByType(String type)
	{
		for (ETimeFormat enumType : ETimeFormat.values())
		{
			if (enumType.getLayoutWithSeconds().equals(type))
			{
				return enumType;
			}
		}
		return Format1;
	}
}
