/*
 * Pacemaker status with an exact, case-sensitive name lookup; null or unmatched names such as
 * "yes" give Unknown.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EPacemaker 
{
	Unknown,
	Yes,
	No;
	
	public static EPacemaker fromName(String name)
	{
		for (EPacemaker pacemaker : EPacemaker.values())
		{
			if (Objects.equals(pacemaker.name(), name))
			{
				return pacemaker;
			}
		}
		return Unknown;
	}
}
