/*
 * Temperature units keyed by a one-letter settings string, with a strict lookup and float
 * conversions between Celsius and Fahrenheit.
 */
package ch.schiller.ecg.pdms.model;

import java.util.EnumSet;
import java.util.NoSuchElementException;

public enum ETemperature 
{
	Celcius("C"),
	Fahrenheit("F");

	private final String _settingValue;

	private ETemperature(String settingValue) 
	{
		_settingValue = settingValue;
	}

	public String getSettingsValue() 
	{
		return _settingValue;
	}

	/**
	 * Only "C" or "F" match, case-sensitively; anything else, including null, throws
	 * NoSuchElementException.
	 */
	public static ETemperature getType(String type) 
	{
		for (ETemperature enumType : EnumSet.allOf(ETemperature.class)) 
		{
			if (enumType.getSettingsValue().equals(type)) 
			{
				return enumType;
			}
		}

		throw new NoSuchElementException("No such element found in enum: " + type);
	}

	/**
	 * Applies F = 1.8 C + 32, so 37 gives about 98.6; fahrenheitToCelsius inverts it, subject to
	 * float rounding.
	 */
	public static float celsiusToFahrenheit(float celsius)
	{
		return 1.8F * celsius + 32;
	}

	public static float fahrenheitToCelsius(float fahrenheit)
	{
		return (fahrenheit - 32) / 1.8F;
	}
}
