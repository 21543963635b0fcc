package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;
import ch.schiller.commons.Strings;

import java.util.Objects;
import java.util.UUID;

/**
 * A named value cached for a visit. Equality and hash use only the id.
 */
public class VisitCache implements IUnique, ICloneable<VisitCache> {

    private String id;
    private String name;
    private String value;
    private Visit visit;

    /**
     * Random UUID at creation; equality and hash ignore name and value.
     */
    public VisitCache() {
        id = UUID.randomUUID().toString();
    }

    @Override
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Visit getVisit() {
        return visit;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    /**
     * @return true if the entry has a name
     */
    public boolean isValid() {
        // An entry counts as valid by its name alone; the value may be blank.
        return Strings.isNotBlank(name);
    }

    /**
     * The clone keeps the id; the visit is cleared, so the caller must attach the clone.
     */
    @Override
    public VisitCache clone() {
        try {
            // Shallow copy sharing the name and value strings; the id is kept, so the clone equals
            // the original in a set.
            VisitCache cache = (VisitCache) super.clone();
            // Cleared so the clone does not point at the source's visit.
            cache.visit = null;
            return cache;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((VisitCache) obj).id);
    }

    @Override
    public int hashCode() {
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
