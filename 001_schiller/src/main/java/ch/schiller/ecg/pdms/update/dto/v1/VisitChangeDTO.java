/*
 * XML message for a change between two visits of one patient. All three are given only as id
 * strings: the patient id, the origin visit id and the other visit id. An optional audit message
 * can be added. The constructor fixes the ids and there are no setters for them; the audit message
 * is stored as a transfer object and converted back to the model type when read.
 */
package ch.schiller.ecg.pdms.update.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AuditMessageDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitchange")
@XmlAccessorType( XmlAccessType.FIELD )
public class VisitChangeDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private String patientId;

  private String originVisitId;

  private String otherVisitId;

  private AuditMessageDTO auditMessage;

  public VisitChangeDTO() {
  }

  public VisitChangeDTO( String patientId, String originVisitId, String otherVisitId ) {
    this.patientId = patientId;
    this.originVisitId = originVisitId;
    this.otherVisitId = otherVisitId;
  }

  public String getPatientId() {
    return patientId;
  }

  public String getOriginVisitId() {
    return originVisitId;
  }

  public String getOtherVisitId() {
    return otherVisitId;
  }

  public AuditMessage getAuditMessage() {
    return auditMessage == null ? null : auditMessage.getAuditMessage();
  }

  /**
   * Null is ignored, so any earlier audit message stays in place.
   */
  public void setAuditMessage( AuditMessage auditMessage ) {
    if( auditMessage != null ) {
      this.auditMessage = new AuditMessageDTO( auditMessage );
    }
  }

}
