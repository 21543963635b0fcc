/*
 * Wraps a list of patients, each converted to a PatientDTO, as one XML patient list.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.Patient;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "patientlist")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientlistDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;
    /**
     * Each entry is written as its own repeated patient element.
     */
    @XmlElement(name = "patient")
    private List<PatientDTO> patientlist;

    public PatientlistDTO() {
        this.patientlist = new ArrayList<>();
    }

    public PatientlistDTO(List<Patient> patientlist) {
        this();
        // The list must not be null; an empty list gives an empty DTO.
        for (Patient patient : patientlist) {
            this.patientlist.add(new PatientDTO(patient));
        }
    }

    public List<PatientDTO> getPatientlist() {
        return this.patientlist;
    }
}
