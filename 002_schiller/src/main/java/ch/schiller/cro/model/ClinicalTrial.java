/*
 * Plain model of a clinical trial with its identifiers, title, start and end dates, one sponsor
 * and a set of visit codes. Identity is the id alone, and the constructor fills it with a random
 * UUID. Two fresh trials with identical fields are therefore unequal, and making an instance match
 * an existing trial takes setId.
 */
package ch.schiller.cro.model;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A clinical trial with its sponsor and visit codes. Equality and hash use only the id.
 */
public class ClinicalTrial {

    private String id;
    private String OID;
    private String trialId;
    private String title;
    private LocalDate startDate;
    private LocalDate endDate;
    private ClinicalTrialSponsor sponsor;
    /**
     * Final and created with the object, so the set is never null. getVisitCodes hands out this
     * live set, and codes that share an id collapse into one entry.
     */
    private final Set<ClinicalTrialVisitCode> visitCodes = new HashSet<>();

    public ClinicalTrial() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOID() {
        return OID;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

    public String getTrialId() {
        return trialId;
    }

    public void setTrialId(String trialId) {
        this.trialId = trialId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public ClinicalTrialSponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(ClinicalTrialSponsor sponsor) {
        this.sponsor = sponsor;
    }

    public Set<ClinicalTrialVisitCode> getVisitCodes() {
        return visitCodes;
    }

    public void addVisitCode(ClinicalTrialVisitCode visitCode) {
        visitCodes.add(visitCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a ClinicalTrial.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two trials whose ids are both null count as equal.
        return Objects.equals(this.id, ((ClinicalTrial) obj).id);
    }

    @Override
    public int hashCode() {
        // 53 * 5 is the constant 265, plus the hash of the id; a null id gives 265. Change the id
        // only before the trial goes into a hash-based set or map.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
