/*
 * Weight units, each carrying an integer factor, a minimum and maximum and a count of fraction
 * digits, with a strict lookup by constant name.
 */
package ch.schiller.ecg.pdms.model;

import java.util.EnumSet;
import java.util.NoSuchElementException;
import java.util.Objects;

public enum EWeight 
{
	/**
	 * The factors stand in the same proportion as the unit masses (1 kg = 1000 g, 1 lb = 453.6 g),
	 * and 1433 lb is roughly the 650 kg and 650 000 g maximums.
	 */
	g(10, 0, 650_000, 0),
	lb(4_536, 0, 1433, 1),
	kg(10_000, 0, 650, 3);
	
	private final int _factor;
	private final int _minimum;
	private final int _maximum;
	private final int _fractionDigits;

	private EWeight(int factor, int minimum, int maximum, int fractionDigits)
	{
		_factor = factor;
		_minimum = minimum;
		_maximum = maximum;
		_fractionDigits = fractionDigits;
	}

	public int getFactor()
	{
		return _factor;
	}
	
	public int getMinimum()
	{
		return _minimum;
	}
	
	public int getMaximum()
	{
		return _maximum;
	}
	
	public int getFractionDigits()
	{
		return _fractionDigits;
	}

	/**
	 * Exact, case-sensitive match on the constant name, so "KG" or null throws
	 * NoSuchElementException.
	 */
	public static EWeight getType(String type)
	{
		for (EWeight enumType : EnumSet.allOf(EWeight.class)) 
		{
			if (Objects.equals(enumType.name(), type))
			{
				return enumType;
			}
		}

		throw new NoSuchElementException("No such element found in enum: " + type);
	}
}
