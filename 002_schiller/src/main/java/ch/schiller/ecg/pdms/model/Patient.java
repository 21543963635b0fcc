/*
 * Mutable model of a patient: identifiers, names, demographic and medical fields, an address and a
 * set of visits. The enum fields start at Undefined or Unknown, so their getters return non-null
 * values until a setter stores null. A visit links back to its patient only when added through
 * addVisit. Equality and hashing use only the id, and toString prints only the id and patientId.
 */
package ch.schiller.ecg.pdms.model;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A patient with personal data, address and visits. Equality and hash use only the id.
 */
public class Patient implements IUnique {

    /**
     * The internal identity, returned by getId for IUnique and the only input to equals and
     * hashCode. patientId is a separate identifier and plays no part in equality.
     */
    private String id;
    private String patientId;
    private String alternatePatientId;
    private String socialSecurityNumber;
    private String accountNumber;
    /**
     * Gender, blood type, rhesus factor and ethnicity start at Undefined, and pacemaker starts at
     * Unknown, instead of null.
     */
    private EGender gender = EGender.Undefined;
    private EBloodtype bloodtype = EBloodtype.Undefined;
    private ERhesusfactor rhesusfactor = ERhesusfactor.Undefined;
    private EEthnicity ethnicity = EEthnicity.Undefined;
    private String firstname;
    private String lastname;
    private String middlename;
    private String prefixname;
    private String suffixname;
    private String maidenname;
    private String salutation;
    private String initials;
    private LocalDate birthdate;
    private String phoneNumber;
    private String email;
    private String nationality;
    private String languages;
    private String religion;
    private String anamnese;
    private String allergies;
    /**
     * Boxed so that an unknown height or weight stays null; this class checks no unit or range.
     */
    private Integer height;
    private Integer weight;
    private EPacemaker pacemaker = EPacemaker.Unknown;
    private String comment;
    /**
     * A primitive int that is 0 until set; this class does not interpret its value.
     */
    private int dataSourceFlag;
    private Address address;
    /**
     * Filled with a HashSet by the constructor, so visits are kept by their own equals and
     * hashCode and come back in no fixed order.
     */
    private Set<Visit> visits;

    /**
     * Each patient starts with a fresh id, an empty address and no visits.
     */
    public Patient() {
        id = UUID.randomUUID().toString();
        address = new Address();
        visits = new HashSet<>();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getAlternatePatientId() {
        return alternatePatientId;
    }

    public void setAlternatePatientId(String alternatePatientId) {
        this.alternatePatientId = alternatePatientId;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public EGender getGender() {
        return gender;
    }

    public void setGender(EGender gender) {
        this.gender = gender;
    }

    public EBloodtype getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(EBloodtype bloodtype) {
        this.bloodtype = bloodtype;
    }

    public ERhesusfactor getRhesusfactor() {
        return rhesusfactor;
    }

    public void setRhesusfactor(ERhesusfactor rhesusfactor) {
        this.rhesusfactor = rhesusfactor;
    }

    public EEthnicity getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(EEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getPrefixname() {
        return prefixname;
    }

    public void setPrefixname(String prefixname) {
        this.prefixname = prefixname;
    }

    public String getSuffixname() {
        return suffixname;
    }

    public void setSuffixname(String suffixname) {
        this.suffixname = suffixname;
    }

    public String getMaidenname() {
        return maidenname;
    }

    public void setMaidenname(String maidenname) {
        this.maidenname = maidenname;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public LocalDate getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(LocalDate birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getAnamnese() {
        return anamnese;
    }

    public void setAnamnese(String anamnese) {
        this.anamnese = anamnese;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public EPacemaker getPacemaker() {
        return pacemaker;
    }

    public void setPacemaker(EPacemaker pacemaker) {
        this.pacemaker = pacemaker;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDataSourceFlag() {
        return dataSourceFlag;
    }

    public void setDataSourceFlag(int dataSourceFlag) {
        this.dataSourceFlag = dataSourceFlag;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Accepts null, after which getAddress returns null and isEmpty can no longer be called on it.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Returns the live set; adding to it directly skips the back reference that addVisit sets.
     */
    public Set<Visit> getVisits() {
        return visits;
    }

    /**
     * Replaces the set as given and sets no patient on the visits it holds.
     */
    public void setVisits(Set<Visit> visits) {
        this.visits = visits;
    }

    /**
     * Sets the back reference of the visit as well.
     */
    public void addVisit(Visit visit) {
        // Both steps are needed: the set entry lets the patient reach the visit, and setPatient
        // lets the visit reach the patient. A visit already in the set still gets its patient set
        // again.
        visits.add(visit);
        visit.setPatient(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass is never equal to a patient.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only ids are compared, so a copy read back from XML equals the original as long as its
        // id survived, whatever its other fields hold.
        return Objects.equals(this.id, ((Patient) obj).id);
    }

    @Override
    public int hashCode() {
        // 265 plus the hash of the id, and 265 when the id is null. Changing the id while the
        // patient is in a HashSet leaves it filed under its old hash.
        return 53 * 5 + Objects.hashCode(this.id);
    }

    @Override
    public String toString() {
        // Prints only the id and patientId, so names, birthdate and other personal fields never
        // appear in the text.
        return "Patient{id=" + id + ",patientId=" + patientId + '}';
    }
}
