/*
 * Holds the optional search keys for a quick patient lookup (patient id, visit id, names and
 * birthdate) as a fixed XML value with getters only, set once through the constructor or by
 * unmarshalling.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Data Transfer Object for quick search (not just the primary key)
 */
@XmlRootElement(name = "quicksearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class QuickSearchDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;
    private String patientId;
    private String visitId;
    private String lastname;
    private String firstname;
    /**
     * The birthdate is bound through AdapterDate, as in PatientDTO.
     */
    @XmlJavaTypeAdapter(AdapterDate.class)
    private LocalDate birthdate;

    public QuickSearchDTO() {
        // leer
    }

    /**
     * Stores the arguments as given without checks, so any key may be null and stays null.
     */
    public QuickSearchDTO(String patientId, String visitId, String lastname, String firstname, LocalDate birthdate) {
        this.patientId = patientId;
        this.visitId = visitId;
        this.lastname = lastname;
        this.firstname = firstname;
        this.birthdate = birthdate;
    }

    public String getPatientId() {
        return this.patientId;
    }

    public String getVisitId() {
        return this.visitId;
    }

    public String getLastname() {
        return this.lastname;
    }

    public String getFirstname() {
        return this.firstname;
    }

    public LocalDate getBirthdate() {
        return this.birthdate;
    }

}
