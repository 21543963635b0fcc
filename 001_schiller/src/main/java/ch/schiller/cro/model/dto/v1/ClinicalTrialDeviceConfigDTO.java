/*
 * Carries a device's trial configuration to and from XML as clinicalTrialDeviceConfig: its serial
 * number, two change timestamps and its trial assignments. Building from the model turns each
 * assignment into a TrialAssignmentDTO, which in turn nests trial and site DTOs.
 * getClinicalTrialDevice builds a new model and converts each assignment back.
 */
package ch.schiller.cro.model.dto.v1;

import ch.schiller.cro.model.ClinicalTrialDeviceConfig;
import ch.schiller.cro.model.TrialAssignment;
import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "clinicalTrialDeviceConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalTrialDeviceConfigDTO implements ISchillerDTO {
  private String serialNumber;
  /**
   * Both timestamps go through AdapterDateTime, because JAXB cannot bind ZonedDateTime on its own.
   */
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime lastChange;
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime lastDownloadedChange;
  private Set<TrialAssignmentDTO> trialAssignments;

  public ClinicalTrialDeviceConfigDTO() {
  }

  public ClinicalTrialDeviceConfigDTO(ClinicalTrialDeviceConfig deviceConfig) {
    this.serialNumber = deviceConfig.getSerialNumber();
    this.lastChange = deviceConfig.getLastChange();
    this.lastDownloadedChange = deviceConfig.getLastDownloadedChange();
    trialAssignments = new HashSet<>();
    for (TrialAssignment trialAssignment : deviceConfig.getTrialAssignments()) {
      this.trialAssignments.add(new TrialAssignmentDTO(trialAssignment));
    }
  }

  /**
   * Each assignment added here gets its own device object from TrialAssignmentDTO, holding only
   * the serial number, not the config built in this method. A null set, as left by the no-argument
   * constructor, adds no assignments.
   */
  public ClinicalTrialDeviceConfig getClinicalTrialDevice() {
    ClinicalTrialDeviceConfig deviceConfig = new ClinicalTrialDeviceConfig();
    deviceConfig.setSerialNumber(this.serialNumber);
    deviceConfig.setLastChange(this.lastChange);
    deviceConfig.setLastDownloadedChange(this.lastDownloadedChange);
    if (this.trialAssignments != null) {
      for (TrialAssignmentDTO trialAssignment : trialAssignments) {
        deviceConfig.addTrialAssignment(trialAssignment.getTrialAssignment());
      }
    }
    return deviceConfig;
  }

  public String getSerialNumber() {
    return serialNumber;
  }
}
