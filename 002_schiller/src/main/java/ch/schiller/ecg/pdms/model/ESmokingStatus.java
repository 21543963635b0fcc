/*
 * Smoking status with an exact, case-sensitive name lookup that returns Unknown for null or any
 * unmatched name.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum ESmokingStatus 
{
	Unknown,
	NeverSmoker,
	FormerSmoker,
	Smoker;

	public static ESmokingStatus fromName(String name)
	{
		for (ESmokingStatus value : ESmokingStatus.values()) 
		{
			if (Objects.equals(value.name(), name)) 
			{
				return value;
			}
		}
		return Unknown;
	}
}
