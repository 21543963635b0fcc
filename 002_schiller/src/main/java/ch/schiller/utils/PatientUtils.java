/*
 * Merges an incoming patient record into an existing one field by field, using the MergeUtils
 * rules. The existing Patient and its Address are changed in place and the same Patient object is
 * returned, while the incoming record is only read. String fields honour the caller's delete
 * pattern, and birthdate, height and weight use the DomainModelHelpers markers. Enum fields keep
 * their old value when the incoming one is null or the type's Undefined or Unknown value.
 */
package ch.schiller.utils;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Address;
import ch.schiller.ecg.pdms.model.EBloodtype;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERhesusfactor;
import ch.schiller.ecg.pdms.model.Patient;

public final class PatientUtils
{
    private PatientUtils()
    {
    }

    public static Patient mergeValidFields(Patient patient, Patient toMerge, String deletePattern)
    {
        // A null record to merge leaves the patient untouched.
        if (toMerge == null)
        {
            return patient;
        }

        // Copy all valid fields
        // Do not set patientId from empty patient
        if (Strings.isNotEmpty(toMerge.getPatientId()) && !toMerge.getPatientId().equals(deletePattern))
        {
            // Unlike the other strings, the patient id can never be cleared: both an empty value
            // and the delete pattern leave the existing id in place.
            patient.setPatientId(toMerge.getPatientId());
        }
        // Each string field follows mergedString: with a delete pattern P, an incoming P clears
        // the alternate id, an empty value keeps the old one, and anything else replaces it.
        patient.setAlternatePatientId(MergeUtils.mergedString(patient.getAlternatePatientId(), toMerge.getAlternatePatientId(), deletePattern));
        patient.setSocialSecurityNumber(MergeUtils.mergedString(patient.getSocialSecurityNumber(), toMerge.getSocialSecurityNumber(), deletePattern));
        patient.setAccountNumber(MergeUtils.mergedString(patient.getAccountNumber(), toMerge.getAccountNumber(), deletePattern));
        // Undefined in the incoming record means "no information", not a reset, so the stored
        // gender stays.
        patient.setGender(MergeUtils.mergedEnum(patient.getGender(), toMerge.getGender(), EGender.Undefined));
        patient.setBloodtype(MergeUtils.mergedEnum(patient.getBloodtype(), toMerge.getBloodtype(), EBloodtype.Undefined));
        patient.setRhesusfactor(MergeUtils.mergedEnum(patient.getRhesusfactor(), toMerge.getRhesusfactor(), ERhesusfactor.Undefined));
        patient.setEthnicity(MergeUtils.mergedEnum(patient.getEthnicity(), toMerge.getEthnicity(), EEthnicity.Undefined));

        patient.setFirstname(MergeUtils.mergedString(patient.getFirstname(), toMerge.getFirstname(), deletePattern));
        patient.setLastname(MergeUtils.mergedString(patient.getLastname(), toMerge.getLastname(), deletePattern));
        patient.setMiddlename(MergeUtils.mergedString(patient.getMiddlename(), toMerge.getMiddlename(), deletePattern));
        patient.setPrefixname(MergeUtils.mergedString(patient.getPrefixname(), toMerge.getPrefixname(), deletePattern));
        patient.setSuffixname(MergeUtils.mergedString(patient.getSuffixname(), toMerge.getSuffixname(), deletePattern));
        patient.setMaidenname(MergeUtils.mergedString(patient.getMaidenname(), toMerge.getMaidenname(), deletePattern));
        patient.setSalutation(MergeUtils.mergedString(patient.getSalutation(), toMerge.getSalutation(), deletePattern));
        patient.setInitials(MergeUtils.mergedString(patient.getInitials(), toMerge.getInitials(), deletePattern));
        // Only DomainModelHelpers.DELETE_DATE clears the birthdate; the string delete pattern
        // plays no part here.
        patient.setBirthdate(MergeUtils.mergedDate(patient.getBirthdate(), toMerge.getBirthdate()));

        patient.setPhoneNumber(MergeUtils.mergedString(patient.getPhoneNumber(), toMerge.getPhoneNumber(), deletePattern));
        patient.setEmail(MergeUtils.mergedString(patient.getEmail(), toMerge.getEmail(), deletePattern));
        patient.setNationality(MergeUtils.mergedString(patient.getNationality(), toMerge.getNationality(), deletePattern));
        patient.setLanguages(MergeUtils.mergedString(patient.getLanguages(), toMerge.getLanguages(), deletePattern));
        patient.setReligion(MergeUtils.mergedString(patient.getReligion(), toMerge.getReligion(), deletePattern));
        patient.setAnamnese(MergeUtils.mergedString(patient.getAnamnese(), toMerge.getAnamnese(), deletePattern));
        patient.setAllergies(MergeUtils.mergedString(patient.getAllergies(), toMerge.getAllergies(), deletePattern));

        // Height and weight are cleared by DELETE_INTEGER (Integer.MIN_VALUE), and null keeps the
        // stored value.
        patient.setHeight(MergeUtils.mergedInteger(patient.getHeight(), toMerge.getHeight()));
        patient.setWeight(MergeUtils.mergedInteger(patient.getWeight(), toMerge.getWeight()));
        // For the pacemaker, the neutral value that keeps the old setting is Unknown rather than
        // Undefined.
        patient.setPacemaker(MergeUtils.mergedEnum(patient.getPacemaker(), toMerge.getPacemaker(), EPacemaker.Unknown));
        patient.setComment(MergeUtils.mergedString(patient.getComment(), toMerge.getComment(), deletePattern));

        // The address is merged into the patient's existing Address object rather than replaced,
        // so both records must carry a non-null address.
        mergeAddress(patient.getAddress(), toMerge.getAddress(), deletePattern);

        return patient;
    }

    /**
     * Applies the string merge rules to each address field; the incoming Address object itself is
     * never stored.
     */
    private static void mergeAddress(Address address, Address toMerge, String deletePattern)
    {
        address.setAddress(MergeUtils.mergedString(address.getAddress(), toMerge.getAddress(), deletePattern));
        address.setCity(MergeUtils.mergedString(address.getCity(), toMerge.getCity(), deletePattern));
        address.setZip(MergeUtils.mergedString(address.getZip(), toMerge.getZip(), deletePattern));
        address.setCountry(MergeUtils.mergedString(address.getCountry(), toMerge.getCountry(), deletePattern));
        address.setState(MergeUtils.mergedString(address.getState(), toMerge.getState(), deletePattern));
    }
}
