/*
 * Speed units keyed by a settings string, each holding a factor relative to kmh, whose factor is
 * one; conversion uses the factors and lookup uses the strings.
 */
package ch.schiller.ecg.pdms.model;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.EnumSet;
import java.util.NoSuchElementException;

public enum ESpeed 
{
	mph("mph", new BigDecimal("0.62137")),
	kmh("kmh", BigDecimal.ONE);

	private final String _settingValue;
	private final BigDecimal _factor;

	private ESpeed(String settingValue, BigDecimal factor) 
	{
		_settingValue = settingValue;
		_factor = factor;
	}

	public String getSettingsValue() 
	{
		return _settingValue;
	}

	/**
	 * Multiplies by the target factor, then divides by this unit's factor, rounding to 20
	 * significant digits: kmh.convertToSpeedUnit(mph, 10) gives 6.2137, and converting mph back to
	 * kmh divides by 0.62137.
	 */
	public BigDecimal convertToSpeedUnit(ESpeed resultSpeedUnit, BigDecimal value) 
	{
		MathContext mc = new MathContext(20, RoundingMode.HALF_UP);

		return value.multiply(resultSpeedUnit._factor, mc).divide(_factor, mc);

	}

	/**
	 * Case-sensitive match on the settings string; null or unknown input throws
	 * NoSuchElementException.
	 */
	public static ESpeed getType(String type) 
	{
		for (ESpeed enumType : EnumSet.allOf(ESpeed.class)) 
		{
			if (enumType.getSettingsValue().equals(type)) 
			{
				return enumType;
			}
		}

		throw new NoSuchElementException("No such element found in enum: " + type);
	}
}
