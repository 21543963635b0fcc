/*
 * Carries one patient between the model and the XML form exchanged with the PDMS, in both
 * directions. The Patient constructor copies every scalar field, keeps the address only when it
 * has content, reduces the visits to a set of their ids and wraps an optional audit message.
 * getPatient builds a new Patient from the fields. Visits are not rebuilt and stay reachable only
 * as ids through getVisitUidList. With field access JAXB binds the private fields directly, and
 * the no-argument constructor serves unmarshalling.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.Address;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EBloodtype;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERhesusfactor;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * the patient container which is exchanged with the PDMS
 *
 */

@XmlRootElement(name = "patient")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the model's own id, read by getId, and is separate from patientId.
     */
    private String uid;
    private String patientId;
    private String alternatePatientId;
    private String socialSecurityNumber;    // SSN
    private String accountNumber;
    private EGender gender;
    private EBloodtype bloodtype;
    private ERhesusfactor rhesusfactor;
    private EEthnicity ethnicity;   // Ethnicity
    private String firstname;
    private String lastname;
    private String middlename;
    private String prefixname;  // Dr. etc
    private String suffixname;  // MD etc
    private String maidenname;
    private String salutation;
    private String initials;
    private Address address;
    @XmlJavaTypeAdapter(AdapterDate.class)
    private LocalDate birthdate;
    private String nationality; // Nationality
    private String languages; // Languages
    private String religion; // Religion
    private String anamnese;
    private String allergies;
    @XmlJavaTypeAdapter(AdapterInteger.class)
    private Integer height;
    @XmlJavaTypeAdapter(AdapterInteger.class)
    private Integer weight;
    private EPacemaker pacemaker;
    private String phoneNumber;
    private String email;
    private String comment;
    /**
     * Being a primitive, this always has a value; a DTO that never received one holds 0, and
     * getPatient passes that on.
     */
    private int dataSourceFlag;
    /**
     * Stays null when the patient had no visit with an id; getVisitUidList turns null into an
     * empty set.
     */
    private Set<String> visitUid;
    private AuditMessageDTO auditMessage;

    public PatientDTO() {
        // leer
    }

    /**
     * Delegates with no audit message, so auditMessage stays null.
     */
    public PatientDTO(Patient patient) {
        this(patient, null);
    }

    /**
     * The patient must not be null and neither may its visit collection, since both are
     * dereferenced without a check.
     */
    public PatientDTO(Patient patient, AuditMessage auditMessage) {
        this.uid = patient.getId();
        this.patientId = patient.getPatientId();
        this.alternatePatientId = patient.getAlternatePatientId();
        this.socialSecurityNumber = patient.getSocialSecurityNumber();
        this.accountNumber = patient.getAccountNumber();
        this.gender = patient.getGender();
        this.bloodtype = patient.getBloodtype();
        this.rhesusfactor = patient.getRhesusfactor();
        this.ethnicity = patient.getEthnicity();
        this.firstname = patient.getFirstname();
        this.lastname = patient.getLastname();
        this.middlename = patient.getMiddlename();
        this.prefixname = patient.getPrefixname();
        this.suffixname = patient.getSuffixname();
        this.maidenname = patient.getMaidenname();
        this.salutation = patient.getSalutation();
        this.initials = patient.getInitials();
        // An address that is null or reports isEmpty leaves the field null; getPatient then skips
        // setAddress, so an empty address does not come back as an object.
        if ((patient.getAddress() != null) && !patient.getAddress().isEmpty()) {
            this.address = patient.getAddress();
        }
        this.birthdate = patient.getBirthdate();
        this.nationality = patient.getNationality();
        this.languages = patient.getLanguages();
        this.religion = patient.getReligion();
        this.anamnese = patient.getAnamnese();
        this.allergies = patient.getAllergies();
        this.height = patient.getHeight();
        this.weight = patient.getWeight();
        this.pacemaker = patient.getPacemaker();
        this.phoneNumber = patient.getPhoneNumber();
        this.email = patient.getEmail();
        this.comment = patient.getComment();
        this.dataSourceFlag = patient.getDataSourceFlag();
        // collect the ids of the visits that already have one
        Set<String> vuid = new HashSet<>();
        for (Visit visit : patient.getVisits()) {
            // Visits whose id is null are skipped; three visits with ids "a", null and "a" yield
            // the set {"a"}, because the HashSet drops the duplicate.
            if (visit.getId() != null) {
                vuid.add(visit.getId());
            }
        }
        // An empty set is not stored, which keeps the field null rather than empty.
        if (!vuid.isEmpty()) {
            this.visitUid = vuid;
        }
        if (auditMessage != null) {
            this.auditMessage = new AuditMessageDTO(auditMessage);
        }
    }

    public String getPatientId() {
        return this.patientId;
    }

    public String getId() {
        return this.uid;
    }

    /**
     * The patient reflected by this DTO
     *
     * @return patient reflected by this DTO
     */
    public Patient getPatient() {
        // Each call returns a new Patient; the visit ids and the audit message are not carried
        // over to it.
        Patient patient = new Patient();
        // The id and the enum fields are set only when present, so the new Patient keeps whatever
        // it already holds for a missing value instead of being given null.
        if (this.uid != null) {
            patient.setId(this.uid);
        }
        patient.setPatientId(this.patientId);
        patient.setAlternatePatientId(this.alternatePatientId);
        patient.setSocialSecurityNumber(this.socialSecurityNumber);
        patient.setAccountNumber(this.accountNumber);
        if (this.gender != null) {
            patient.setGender(this.gender);
        }
        if (this.bloodtype != null) {
            patient.setBloodtype(this.bloodtype);
        }
        if (this.rhesusfactor != null) {
            patient.setRhesusfactor(this.rhesusfactor);
        }
        if (this.ethnicity != null) {
            patient.setEthnicity(this.ethnicity);
        }
        patient.setFirstname(this.firstname);
        patient.setLastname(this.lastname);
        patient.setMiddlename(this.middlename);
        patient.setPrefixname(this.prefixname);
        patient.setSuffixname(this.suffixname);
        patient.setMaidenname(this.maidenname);
        patient.setSalutation(this.salutation);
        patient.setInitials(this.initials);
        if (this.address != null) {
            patient.setAddress(this.address);
        }
        patient.setBirthdate(this.birthdate);
        patient.setNationality(this.nationality);
        patient.setLanguages(this.languages);
        patient.setReligion(this.religion);
        patient.setAnamnese(this.anamnese);
        patient.setAllergies(this.allergies);
        // Height and weight are Integer and may pass null straight through.
        patient.setHeight(this.height);
        patient.setWeight(this.weight);
        if (this.pacemaker != null) {
            patient.setPacemaker(this.pacemaker);
        }
        patient.setPhoneNumber(this.phoneNumber);
        patient.setEmail(this.email);
        patient.setComment(this.comment);
        patient.setDataSourceFlag(this.dataSourceFlag);
        return patient;
    }

    public Set<String> getVisitUidList() {
        // Never returns null; the fallback empty set is not stored, so adding to it has no effect
        // on this DTO, while a non-null field is returned as the live set.
        return this.visitUid != null ? this.visitUid : new HashSet<String>();
    }

    /**
     * @return the auditMessage
     */
    public AuditMessage getAuditMessage() {
        // Unwraps the stored DTO; yields null when no audit message was given.
        return this.auditMessage == null ? null : this.auditMessage.getAuditMessage();
    }

}
