/*
 * XML message for a visit merge, holding the prior visit, the resulting visit and an optional
 * audit message. Unlike the patient merge message, the constructor takes visits that are already
 * wrapped as transfer objects and stores them as given. The getters unwrap them to model visits
 * and return null for a missing side.
 */
package ch.schiller.ecg.pdms.update.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AuditMessageDTO;
import ch.schiller.ecg.pdms.dto.v1.VisitDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.Visit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitmerge")
@XmlAccessorType( XmlAccessType.FIELD )
public class VisitMergeDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private VisitDTO priorVisit;

  private VisitDTO visit;

  private AuditMessageDTO auditMessage;


  public VisitMergeDTO() {
  }

  public VisitMergeDTO( VisitDTO priorVisit, VisitDTO visit ) {
    this.priorVisit = priorVisit;
    this.visit = visit;
  }

  public Visit getPriorVisit() {
    return priorVisit == null ? null : priorVisit.getVisit();
  }

  public Visit getVisit() {
    return visit == null ? null : visit.getVisit();
  }

  public AuditMessage getAuditMessage() {
    return auditMessage == null ? null : auditMessage.getAuditMessage();
  }

  /**
   * Null arguments leave the current value untouched.
   */
  public void setAuditMessage( AuditMessage auditMessage ) {
    if( auditMessage != null ) {
      this.auditMessage = new AuditMessageDTO( auditMessage );
    }
  }

}
