/*
 * Mirrors a Patient as the XML element patient. The constructor copies every model field, and
 * toPatient builds a new Patient from them. JAXB reads and writes the private fields directly.
 * birthdate uses AdapterDate, while height and weight use AdapterInteger. Most fields are copied
 * as they are, nulls included. The four enumerations, pacemaker and address are set on the model
 * only when present, so a missing element keeps whatever a new Patient holds.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.dto.v1.AdapterDate;
import ch.schiller.ecg.pdms.dto.v1.AdapterInteger;
import ch.schiller.ecg.pdms.model.Address;
import ch.schiller.ecg.pdms.model.EBloodtype;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERhesusfactor;
import ch.schiller.ecg.pdms.model.Patient;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * @see Patient
 */
@XmlRootElement(name = "patient")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientDTO {

	private String patientId;
	private String alternatePatientId;
	private String socialSecurityNumber;
	private String accountNumber;
	private EGender gender;
	private EBloodtype bloodtype;
	private ERhesusfactor rhesusfactor;
	private EEthnicity ethnicity;
	private String firstname;
	private String lastname;
	private String middlename;
	private String prefixname;
	private String suffixname;
	private String maidenname;
	private String salutation;
	private String initials;
	/**
	 * Written only when the model's address is non-null and not empty, as the constructor checks.
	 */
	private Address address;
	@XmlJavaTypeAdapter(AdapterDate.class)
	private LocalDate birthdate;
	private String nationality;
	private String languages;
	private String religion;
	private String anamnese;
	private String allergies;
	/**
	 * Boxed Integer, so a missing height or weight stays null instead of turning into 0.
	 */
	@XmlJavaTypeAdapter(AdapterInteger.class)
	private Integer height;
	@XmlJavaTypeAdapter(AdapterInteger.class)
	private Integer weight;
	private EPacemaker pacemaker;
	private String phoneNumber;
	private String email;
	private String comment;
	/**
	 * A primitive int, so a file without this element restores 0.
	 */
	private int dataSourceFlag;

	/**
	 * Used by JAXB
	 */
	public PatientDTO() {
		super();
	}

	public PatientDTO(Patient p) {
		patientId = p.getPatientId();
		alternatePatientId = p.getAlternatePatientId();
		socialSecurityNumber = p.getSocialSecurityNumber();
		accountNumber = p.getAccountNumber();
		gender = p.getGender();
		bloodtype = p.getBloodtype();
		rhesusfactor = p.getRhesusfactor();
		ethnicity = p.getEthnicity();
		firstname = p.getFirstname();
		lastname = p.getLastname();
		middlename = p.getMiddlename();
		prefixname = p.getPrefixname();
		suffixname = p.getSuffixname();
		maidenname = p.getMaidenname();
		salutation = p.getSalutation();
		initials = p.getInitials();
		// An address whose isEmpty is true is left out. After reading the file back, the patient
		// keeps a new Patient's default address rather than an empty copy.
		if (p.getAddress() != null && !p.getAddress().isEmpty()) {
			address = p.getAddress();
		}
		birthdate = p.getBirthdate();
		nationality = p.getNationality();
		languages = p.getLanguages();
		religion = p.getReligion();
		anamnese = p.getAnamnese();
		allergies = p.getAllergies();
		height = p.getHeight();
		weight = p.getWeight();
		pacemaker = p.getPacemaker();
		phoneNumber = p.getPhoneNumber();
		email = p.getEmail();
		comment = p.getComment();
		dataSourceFlag = p.getDataSourceFlag();
	}

	public Patient toPatient() {
		final Patient p = new Patient();
		p.setPatientId(patientId);
		p.setAlternatePatientId(alternatePatientId);
		p.setSocialSecurityNumber(socialSecurityNumber);
		p.setAccountNumber(accountNumber);
		// Setting enumerations only when non-null means a file without, say, a gender element
		// leaves the new Patient's default gender as it is.
		if (gender != null) {
			p.setGender(gender);
		}
		if (bloodtype != null) {
			p.setBloodtype(bloodtype);
		}
		if (rhesusfactor != null) {
			p.setRhesusfactor(rhesusfactor);
		}
		if (ethnicity != null) {
			p.setEthnicity(ethnicity);
		}
		p.setFirstname(firstname);
		p.setLastname(lastname);
		p.setMiddlename(middlename);
		p.setPrefixname(prefixname);
		p.setSuffixname(suffixname);
		p.setMaidenname(maidenname);
		p.setSalutation(salutation);
		p.setInitials(initials);
		if (address != null) {
			p.setAddress(address);
		}
		p.setBirthdate(birthdate);
		p.setNationality(nationality);
		p.setLanguages(languages);
		p.setReligion(religion);
		p.setAnamnese(anamnese);
		p.setAllergies(allergies);
		// Unlike the enumerations, height and weight are passed to the setters even when null.
		p.setHeight(height);
		p.setWeight(weight);
		if(pacemaker != null) {
			p.setPacemaker(pacemaker);
		}
		p.setPhoneNumber(phoneNumber);
		p.setEmail(email);
		p.setComment(comment);
		// A file without dataSourceFlag passes 0 here, because the field is a primitive int.
		p.setDataSourceFlag(dataSourceFlag);
		return p;
	}

}
