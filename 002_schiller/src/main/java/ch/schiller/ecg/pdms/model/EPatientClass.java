/*
 * Patient admission classes with an exact, case-sensitive lookup by constant name; a null or
 * unmatched name such as "inpatient" yields Unknown instead of an exception.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EPatientClass 
{
	Unknown,
	Emergency,
	Inpatient,
	Outpatient,
	Preadmit,
	Obstetrics,
	RecurringPatient,
	CommercialAccount,
	NotApplicable;
	
	public static EPatientClass fromName(String name)
	{
		for (EPatientClass patientClass : EPatientClass.values())
		{
			if (Objects.equals(patientClass.name(), name))
			{
				return patientClass;
			}
		}
		return Unknown;
	}
}
