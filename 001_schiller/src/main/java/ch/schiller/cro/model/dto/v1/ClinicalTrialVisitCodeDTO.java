/*
 * Holds one visit code for XML as a visitCode element and converts it to and from the model: its
 * id, code, description and order. ClinicalTrialDTO keeps a set of these.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrialVisitCode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitCode")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalTrialVisitCodeDTO {
  private String id;
  private String code;
  private String description;
  /**
   * This is a primitive int, so a visit code read from XML without an order element gets 0.
   */
  private int order;

  public ClinicalTrialVisitCodeDTO() {
  }

  public ClinicalTrialVisitCodeDTO(ClinicalTrialVisitCode visitCode) {
    this.id = visitCode.getId();
    this.code = visitCode.getCode();
    this.description = visitCode.getDescription();
    this.order = visitCode.getOrder();
  }

  public ClinicalTrialVisitCode getVisitCode() {
    ClinicalTrialVisitCode visitCode = new ClinicalTrialVisitCode();
    visitCode.setId(this.id);
    visitCode.setCode(this.code);
    visitCode.setDescription(this.description);
    visitCode.setOrder(this.order);
    return visitCode;
  }
}
