/*
 * Plain model of a trial sponsor; a ClinicalTrial holds one. Its identity is the random UUID set
 * in the constructor, which setId can replace.
 */
package ch.schiller.cro.model;

import java.util.Objects;
import java.util.UUID;

/**
 * The sponsor of a clinical trial. Equality and hash use only the id.
 */
public class ClinicalTrialSponsor {

    private String id;
    private String name;
    private String description;
    private String OID;

    public ClinicalTrialSponsor() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOID() {
        return OID;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares ids only, so name, description and OID play no part, and two null ids are
        // equal.
        return Objects.equals(this.id, ((ClinicalTrialSponsor) obj).id);
    }

    @Override
    public int hashCode() {
        // With a null id this gives 265.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
