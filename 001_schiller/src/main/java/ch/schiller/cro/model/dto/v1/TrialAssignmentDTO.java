/*
 * Maps a trial assignment, which links a device, a trial and a site, to and from XML as
 * trialAssignment. The trial and site are nested as full ClinicalTrialDTO and ClinicalTrialSiteDTO
 * objects, while the device is reduced to its serial number. getTrialAssignment reverses this and
 * creates the device as a bare ClinicalTrialDeviceConfig.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrialDeviceConfig;
import ch.schiller.cro.model.TrialAssignment;
import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "trialAssignment")
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialAssignmentDTO implements ISchillerDTO {
  private String id;
  /**
   * Only the serial number is kept, because ClinicalTrialDeviceConfigDTO already holds these
   * assignments. Nesting the full device would lead back to its own assignment set.
   */
  private String deviceSerialNumber;
  private ClinicalTrialDTO trial;
  private ClinicalTrialSiteDTO site;

  public TrialAssignmentDTO() {
  }

  public TrialAssignmentDTO(TrialAssignment dto) {
    this.id = dto.getId();
    this.deviceSerialNumber = dto.getDevice() != null ? dto.getDevice().getSerialNumber() : null;
    this.trial = dto.getTrial() != null ? new ClinicalTrialDTO(dto.getTrial()) : null;
    this.site = dto.getSite() != null ? new ClinicalTrialSiteDTO(dto.getSite()) : null;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDeviceSerialNumber() {
    return deviceSerialNumber;
  }

  public void setDeviceSerialNumber(String deviceSerialNumber) {
    this.deviceSerialNumber = deviceSerialNumber;
  }

  public ClinicalTrialDTO getTrial() {
    return trial;
  }

  public void setTrial(ClinicalTrialDTO trial) {
    this.trial = trial;
  }

  public ClinicalTrialSiteDTO getSite() {
    return site;
  }

  public void setSite(ClinicalTrialSiteDTO site) {
    this.site = site;
  }

  public TrialAssignment getTrialAssignment() {
    TrialAssignment dto = new TrialAssignment();
    // Each part is set only when present. A missing id, device, trial or site leaves whatever the
    // new TrialAssignment starts with.
    if (this.id != null) {
      dto.setId(this.id);
    }
    if (this.deviceSerialNumber != null) {
      dto.setDevice(new ClinicalTrialDeviceConfig());
      dto.getDevice().setSerialNumber(this.deviceSerialNumber);
    }
    if (this.trial != null) {
      dto.setTrial(this.trial.getClinicalTrial());
    }
    if (this.site != null) {
      dto.setSite(this.site.getClinicalTrialSite());
    }
    return dto;
  }
}
