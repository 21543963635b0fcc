/*
 * Copies a clinical trial model to and from a JAXB-bound form that marshals as a clinicalTrial XML
 * element. The model constructor copies the scalar fields and wraps each visit code in its own
 * DTO. getClinicalTrial builds a fresh model the other way, rebuilding each visit code through
 * ClinicalTrialVisitCodeDTO.getVisitCode.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrial;
import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDate;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "clinicalTrial")
@XmlAccessorType(XmlAccessType.FIELD)
  public class ClinicalTrialDTO implements ISchillerDTO {
    private String id;
    private String oID;
    private String trialId;
    private String title;
    private Set<ClinicalTrialVisitCodeDTO> visitCodes;
    /**
     * The adapter converts this LocalDate to and from XML text, since JAXB has no built-in binding
     * for java.time types.
     */
    @XmlJavaTypeAdapter(AdapterDate.class)private LocalDate startDate;
    @XmlJavaTypeAdapter(AdapterDate.class)private LocalDate endDate;

  /**
   * JAXB calls this no-argument constructor and then fills the fields directly. It leaves
   * visitCodes null, which is why getClinicalTrial checks for null.
   */
  public ClinicalTrialDTO() {
  }

  public ClinicalTrialDTO(ClinicalTrial clinicalTrial) {
    this.id = clinicalTrial.getId();
    this.oID = clinicalTrial.getOID();
    this.trialId = clinicalTrial.getTrialId();
    this.title = clinicalTrial.getTitle();
    this.startDate = clinicalTrial.getStartDate();
    this.endDate = clinicalTrial.getEndDate();
    this.visitCodes = new HashSet<>();
    // forEach is called on the source's visit codes, so that collection must be non-null. The set
    // compares these DTOs by identity, because they define no equals.
    clinicalTrial.getVisitCodes().forEach(vc -> this.visitCodes.add(new ClinicalTrialVisitCodeDTO(vc)));
  }

  public ClinicalTrial getClinicalTrial() {
    ClinicalTrial clinicalTrial = new ClinicalTrial();
    clinicalTrial.setId(this.id);
    clinicalTrial.setOID(this.oID);
    clinicalTrial.setTrialId(this.trialId);
    clinicalTrial.setTitle(this.title);
    clinicalTrial.setStartDate(this.startDate);
    clinicalTrial.setEndDate(this.endDate);
    if (this.visitCodes != null) {
      this.visitCodes.forEach(vc -> clinicalTrial.addVisitCode(vc.getVisitCode()));
    }
    return clinicalTrial;
  }

  public String getId() {
    return id;
  }

  public String getoID() {
    return oID;
  }

  public String getTrialId() {
    return trialId;
  }

  public String getTitle() {
    return title;
  }

  public LocalDate getStartDate() {
    return startDate;
  }

  public LocalDate getEndDate() {
    return endDate;
  }
}
