/*
 * Carries a medication entry between the Medication model and XML, together with the id of its
 * recording and an optional audit message held as an AuditMessageDTO.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.Medication;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "medication")
@XmlAccessorType(XmlAccessType.FIELD)
public class MedicationDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String parentUid;
	private String medicine;
	private String dosis;
	private String periodicity;
	private String comment;
	private AuditMessageDTO auditMessage;

	public MedicationDTO() {
	}

	public MedicationDTO(Medication medication) {
		uid = medication.getId();
		// parentUid stays null for a medication without recording, and getMedication does not set
		// a recording from it.
		if (medication.getRecording() != null) {
			parentUid = medication.getRecording().getId();
		}
		medicine = medication.getMedicine();
		dosis = medication.getDosis();
		periodicity = medication.getPeriodicity();
		comment = medication.getComment();
	}

	public Medication getMedication() {
		Medication medication = new Medication();
		// A null uid keeps the id the new Medication starts with; the other four texts are copied
		// even when null.
		if (uid != null) {
			medication.setId(uid);
		}
		medication.setMedicine(medicine);
		medication.setDosis(dosis);
		medication.setPeriodicity(periodicity);
		medication.setComment(comment);
		return medication;
	}

    public String getId() {
		return uid;
	}

	public String getParentUid() {
		return parentUid;
	}

	public AuditMessage getAuditMessage() {
		return (auditMessage == null ? null : auditMessage.getAuditMessage());
	}

	public void setAuditMessage(AuditMessage auditMessage) {
		// A null argument leaves the previous audit message unchanged; getAuditMessage converts
		// the stored DTO back to a new model on each call.
		if (auditMessage != null) {
			this.auditMessage = new AuditMessageDTO(auditMessage);
		}
	}
}
