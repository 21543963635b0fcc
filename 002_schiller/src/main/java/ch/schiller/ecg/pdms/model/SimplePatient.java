package ch.schiller.ecg.pdms.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Light patient node of a recording list; equality uses only the id.
 */
public class SimplePatient {

    /**
     * No id is generated; until setId runs it is null, and all patients with a null id are equal.
     */
    private String id;
    private final Collection<SimpleVisit> visits = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public Collection<SimpleVisit> getVisits() {
        return visits;
    }

    /**
     * Sets the back reference of the visit as well.
     */
    public void addVisit(SimpleVisit visit) {
        // The list allows the same visit twice, and the visit is not removed from any previous
        // patient.
        visits.add(visit);
        visit.setPatient(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((SimplePatient) obj).id);
    }

    @Override
    public int hashCode() {
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
