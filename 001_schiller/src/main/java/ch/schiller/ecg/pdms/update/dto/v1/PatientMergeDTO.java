/*
 * XML message for a patient merge: the prior patient, the patient that remains, and an optional
 * audit message. Model patients are wrapped in transfer objects when the message is built and
 * unwrapped by the getters, so callers only handle model types. Because access is by field, the
 * three private fields, not the getters, make up the marshalled XML.
 */
package ch.schiller.ecg.pdms.update.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AuditMessageDTO;
import ch.schiller.ecg.pdms.dto.v1.PatientDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.Patient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "patientmerge")
@XmlAccessorType( XmlAccessType.FIELD )
public class PatientMergeDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private PatientDTO priorPatient;

  private PatientDTO patient;

  private AuditMessageDTO auditMessage;


  /**
   * JAXB needs this no-argument constructor to create the object when unmarshalling.
   */
  public PatientMergeDTO() {
  }

  public PatientMergeDTO( Patient priorPatient, Patient patient ) {
    this.priorPatient = new PatientDTO( priorPatient );
    this.patient = new PatientDTO( patient );
  }

  public Patient getPriorPatient() {
    return priorPatient == null ? null : priorPatient.getPatient();
  }

  public Patient getPatient() {
    return patient == null ? null : patient.getPatient();
  }

  public AuditMessage getAuditMessage() {
    return auditMessage == null ? null : auditMessage.getAuditMessage();
  }

  /**
   * A null argument is ignored, so an audit message that has been set cannot be cleared through
   * this method.
   */
  public void setAuditMessage( AuditMessage auditMessage ) {
    if( auditMessage != null ) {
      this.auditMessage = new AuditMessageDTO( auditMessage );
    }
  }

}
