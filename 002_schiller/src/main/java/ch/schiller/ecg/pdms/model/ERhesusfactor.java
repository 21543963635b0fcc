/*
 * Rhesus factor as P, N or Undefined; the exact, case-sensitive name lookup returns Undefined for
 * null or unmatched input.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum ERhesusfactor 
{
	Undefined, 
	P, 
	N;
	
	public static ERhesusfactor fromName(String name)
	{
		for (ERhesusfactor rhesusfactor : ERhesusfactor.values())
		{
			if (Objects.equals(rhesusfactor.name(), name))
			{
				return rhesusfactor;
			}
		}
		return Undefined;
	}
}
