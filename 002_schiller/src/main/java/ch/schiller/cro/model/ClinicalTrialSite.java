/*
 * Plain model of a site taking part in a trial, with its identifiers, name and location fields.
 * The constructor assigns a random UUID as id, and equals and hashCode look at nothing else. Sites
 * with identical names and places therefore stay distinct unless setId gives them the same id.
 */
package ch.schiller.cro.model;

import java.util.Objects;
import java.util.UUID;

/**
 * A site that takes part in a clinical trial. Equality and hash use only the id.
 */
public class ClinicalTrialSite {

    private String id;
    private String OID;
    private String siteId;
    private String name;
    private String city;
    private String state;
    private String country;

    public ClinicalTrialSite() {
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

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass is never equal to a site.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only ids are compared; name and place fields play no part, and two null ids are equal.
        return Objects.equals(this.id, ((ClinicalTrialSite) obj).id);
    }

    @Override
    public int hashCode() {
        // 265 plus the hash of the id, and 265 for a null id. Keep the id fixed while the site
        // sits in a hash-based collection.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
