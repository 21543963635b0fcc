/*
 * XML message for moving one visit from an origin patient to another patient, naming all three by
 * id strings, with an optional audit message. The ids are set only by the constructor or by
 * unmarshalling, since the fields have no setters. The audit message is wrapped when stored and
 * unwrapped when read.
 */
package ch.schiller.ecg.pdms.update.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AuditMessageDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitmove")
@XmlAccessorType( XmlAccessType.FIELD )
public class VisitMoveDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private String visitId;

  private String originPatientId;

  private String otherPatientId;

  private AuditMessageDTO auditMessage;

  public VisitMoveDTO() {
  }

  public VisitMoveDTO( String visitId, String originPatientId, String otherPatientId ) {
    this.visitId = visitId;
    this.originPatientId = originPatientId;
    this.otherPatientId = otherPatientId;
  }

  public String getVisitId() {
    return visitId;
  }

  public String getOriginPatientId() {
    return originPatientId;
  }

  public String getOtherPatientId() {
    return otherPatientId;
  }

  public AuditMessage getAuditMessage() {
    return auditMessage == null ? null : auditMessage.getAuditMessage();
  }

  /**
   * Ignores null, so an existing audit message stays.
   */
  public void setAuditMessage( AuditMessage auditMessage ) {
    if( auditMessage != null ) {
      this.auditMessage = new AuditMessageDTO( auditMessage );
    }
  }

}
