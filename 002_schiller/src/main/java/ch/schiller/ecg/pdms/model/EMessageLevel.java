/*
 * Three message severities with a name lookup that falls back to INFO for null, unknown or
 * differently cased names.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EMessageLevel 
{
	INFO,
	WARN,
	ERROR;
	
	public static EMessageLevel fromName(String name)
	{
		for (EMessageLevel messageLevel : EMessageLevel.values())
		{
			if (Objects.equals(messageLevel.name(), name))
			{
				return messageLevel;
			}
		}
		return INFO;
	}
}
