/*
 * Pain categories, each bound to a fixed integer code from 0 for Undefined to 6, which getValue
 * returns.
 */
package ch.schiller.ecg.pdms.model;

public enum EPain 
{
	Undefined(0),
	No_pain(1),
	Chest_pain__radiating_into_neck(2),
	Chest_pain__radiating_left_Upper_Arm(3),
	Chest_pain__radiation_to_abdomen(4),
	Chest_pain__radiation_to_right_upper_abdomen(5),
	Chest_pain__radiation_to_left_upper_abdomen(6);

	private final int _value;

	private EPain(int value) 
	{
		this._value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
