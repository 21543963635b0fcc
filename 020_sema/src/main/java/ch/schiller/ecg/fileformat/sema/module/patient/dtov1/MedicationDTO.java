/*
 * Copies a Medication's four text fields to and from the XML element medication, one field at a
 * time, with no checks. Null values pass through unchanged in both directions. JAXB uses the
 * no-argument constructor and the private fields when reading.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.model.Medication;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @see Medication
 */
@XmlRootElement(name = "medication")
@XmlAccessorType(XmlAccessType.FIELD)
public class MedicationDTO {

	private String medicine;
	private String dosis;
	private String periodicity;
	private String comment;

	/**
	 * Used by JAXB
	 */
	public MedicationDTO() {
		super();
	}

	public MedicationDTO(Medication m) {
		medicine = m.getMedicine();
		dosis = m.getDosis();
		periodicity = m.getPeriodicity();
		comment = m.getComment();
	}

	/**
	 * Always returns a new Medication, even when every field is null.
	 */
	public Medication toMedication() {
		final Medication m = new Medication();
		m.setMedicine(medicine);
		m.setDosis(dosis);
		m.setPeriodicity(periodicity);
		m.setComment(comment);
		return m;
	}
}
