/*
 * Skin condition categories, each holding a fixed integer code from 0 for Undefined to 4, which
 * getValue returns.
 */
package ch.schiller.ecg.pdms.model;

public enum ESkin 
{
	Undefined(0),
	Warm__dry(1),
	Warm__sweating(2),
	Cold__dry(3), 
	Cold__sweating(4);

	private final int _value;

	private ESkin(int value) 
	{
		this._value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
