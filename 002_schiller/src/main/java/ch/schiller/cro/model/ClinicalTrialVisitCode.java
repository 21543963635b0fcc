/*
 * Plain model of one visit code with its description and order. ClinicalTrial keeps these in a
 * hash set, so equality by the random constructor id decides which codes count as duplicates
 * there.
 */
package ch.schiller.cro.model;

import java.util.Objects;
import java.util.UUID;

/**
 * A visit code of a clinical trial and its order. Equality and hash use only the id.
 */
public class ClinicalTrialVisitCode {

    private String id;
    private String code;
    private String description;
    /**
     * A primitive int, so an order that was never set reads as 0. Nothing in this class sorts by
     * it or checks that it is unique.
     */
    private int order;

    public ClinicalTrialVisitCode() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((ClinicalTrialVisitCode) obj).id);
    }

    @Override
    public int hashCode() {
        // 265 plus the hash of the id; keep the id fixed while the code sits in the trial's set.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
