/*
 * Maps each J-point offset value to the pair of lead measurements holding the amplitude and slope
 * at that offset, and resolves an entry from its integer value. InvalidJPoint carries value 0 and
 * null measurements, so its measurement getters return null.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadMeasurement;

import java.util.EnumSet;
import java.util.NoSuchElementException;

public enum EJPoint 
{	
	/**
	 * Only getType(0) reaches this constant; callers must handle the null amplitude and slope
	 * measurements it returns.
	 */
	InvalidJPoint(0, null, null),
	J10(10, ELeadMeasurement.J10_AMPL, ELeadMeasurement.J10_SLP),
	J20(20, ELeadMeasurement.J20_AMPL, ELeadMeasurement.J20_SLP),
	J30(30, ELeadMeasurement.J30_AMPL, ELeadMeasurement.J30_SLP),
	J40(40, ELeadMeasurement.J40_AMPL, ELeadMeasurement.J40_SLP),
	J50(50, ELeadMeasurement.J50_AMPL, ELeadMeasurement.J50_SLP),
	J60(60, ELeadMeasurement.J60_AMPL, ELeadMeasurement.J60_SLP),
	J70(70, ELeadMeasurement.J70_AMPL, ELeadMeasurement.J70_SLP),
	J80(80, ELeadMeasurement.J80_AMPL, ELeadMeasurement.J80_SLP),
	J90(90, ELeadMeasurement.J90_AMPL, ELeadMeasurement.J90_SLP),
	J100(100, ELeadMeasurement.J100_AMPL, ELeadMeasurement.J100_SLP);
	
	private final int _value;
	private final ELeadMeasurement _amplitudeMeasurement;
	private final ELeadMeasurement _slopeMeasurement;
	
	EJPoint(int value, ELeadMeasurement amplitudeMeasurement, ELeadMeasurement slopeMeasurement)
	{
		_value = value;
		_amplitudeMeasurement = amplitudeMeasurement;
		_slopeMeasurement = slopeMeasurement;
	}
	
	public int getValue()
	{
		return _value;
	}
	
	public ELeadMeasurement getAmplitudeMeasurement()
	{
		return _amplitudeMeasurement;
	}
	
	public ELeadMeasurement getSlopeMeasurement()
	{
		return _slopeMeasurement;
	}
	
	/**
	 * Linear scan comparing getValue(): getType(30) returns J30, while getType(15) matches nothing
	 * and throws NoSuchElementException rather than returning InvalidJPoint.
	 */
	public static EJPoint getType(int value)
	{
		for (EJPoint enumType : EnumSet.allOf(EJPoint.class))
		{
			if (enumType.getValue() == value)
			{
				return enumType;
			}
		}

		throw new NoSuchElementException("No such element found in enum: " + value);
	}
}
