/*
 * Converts a trial sponsor model to and from XML as clinicalTrialSponsor, copying id, name,
 * description and OID each way with no null checks.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrialSponsor;
import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "clinicalTrialSponsor")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalTrialSponsorDTO implements ISchillerDTO {
  private String id;
  private String name;
  private String description;
  /**
   * Named oid here while the model calls it OID. With field access, this name becomes the XML
   * element name.
   */
  private String oid;

  /**
   * JAXB needs this constructor for unmarshalling.
   */
  public ClinicalTrialSponsorDTO() {
  }

  public ClinicalTrialSponsorDTO(ClinicalTrialSponsor clinicalTrialSponsor) {
    this.id = clinicalTrialSponsor.getId();
    this.name = clinicalTrialSponsor.getName();
    this.description = clinicalTrialSponsor.getDescription();
    this.oid = clinicalTrialSponsor.getOID();
  }

  /**
   * Builds a new sponsor on each call, so edits to the result never reach this DTO.
   */
  public ClinicalTrialSponsor getClinicalTrialSponsor() {
    ClinicalTrialSponsor clinicalTrialSponsor = new ClinicalTrialSponsor();
    clinicalTrialSponsor.setId(this.id);
    clinicalTrialSponsor.setName(this.name);
    clinicalTrialSponsor.setDescription(this.description);
    clinicalTrialSponsor.setOID(this.oid);
    return clinicalTrialSponsor;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getOid() {
    return oid;
  }
}
