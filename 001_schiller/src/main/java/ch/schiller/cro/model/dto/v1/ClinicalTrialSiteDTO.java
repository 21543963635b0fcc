/*
 * Mirrors a trial site model field by field for XML as clinicalTrialSite. The model constructor
 * copies all seven string fields, and getClinicalTrialSite writes them back into a new model,
 * nulls included.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrialSite;
import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "clinicalTrialSite")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalTrialSiteDTO implements ISchillerDTO {

  /**
   * Java serialization reads this as the class version when instances are serialized.
   */
  private static final long serialVersionUID = 1L;
  private String id;
  private String oID;
  private String siteId;
  private String name;
  private String city;
  private String state;
  private String country;

  /**
   * No-argument constructor for JAXB, which then fills the fields directly because the access type
   * is FIELD.
   */
  public ClinicalTrialSiteDTO() {
  }

  public ClinicalTrialSiteDTO(ClinicalTrialSite clinicalTrialSite) {
    this.id = clinicalTrialSite.getId();
    this.oID = clinicalTrialSite.getOID();
    this.siteId = clinicalTrialSite.getSiteId();
    this.name = clinicalTrialSite.getName();
    this.city = clinicalTrialSite.getCity();
    this.state = clinicalTrialSite.getState();
    this.country = clinicalTrialSite.getCountry();
  }

  /**
   * Unlike DeviceDTO, every setter runs without a null check, so any field missing from the XML is
   * set to null on the new model.
   */
  public ClinicalTrialSite getClinicalTrialSite() {
    ClinicalTrialSite clinicalTrialSite = new ClinicalTrialSite();
    clinicalTrialSite.setId(this.id);
    clinicalTrialSite.setOID(this.oID);
    clinicalTrialSite.setSiteId(this.siteId);
    clinicalTrialSite.setName(this.name);
    clinicalTrialSite.setCity(this.city);
    clinicalTrialSite.setState(this.state);
    clinicalTrialSite.setCountry(this.country);
    return clinicalTrialSite;
  }

  public String getId() {
    return id;
  }

  public String getoID() {
    return oID;
  }

  public String getSiteId() {
    return siteId;
  }

  public String getName() {
    return name;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getCountry() {
    return country;
  }
}
