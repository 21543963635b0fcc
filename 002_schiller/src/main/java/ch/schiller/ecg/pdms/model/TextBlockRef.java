/*
 * Carries acronymId and domainId strings plus a link back to its owning TextBlockDocument.
 * Equality and hashCode depend on the id alone, while equalsFull also compares acronymId and
 * domainId but never the document link.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.util.Objects;
import java.util.UUID;

public class TextBlockRef implements IUnique, ICloneable<TextBlockRef> {

    /**
     * A random UUID is assigned at construction. Changing it with setId alters hashCode, so it
     * should not change while the ref is stored in a hash-based set.
     */
    private String id = UUID.randomUUID().toString();
    private String acronymId;
    private String domainId;
    private TextBlockDocument textBlockDocument;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAcronymId() {
        return acronymId;
    }

    public void setAcronymId(String acronymId) {
        this.acronymId = acronymId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public TextBlockDocument getTextBlockDocument() {
        return textBlockDocument;
    }

    public void setTextBlockDocument(TextBlockDocument textBlockDocument) {
        this.textBlockDocument = textBlockDocument;
    }

    /**
     * Makes a shallow copy with a fresh random id. acronymId, domainId and the document link are
     * kept, so TextBlockDocument.createCopy relinks it via addTextBlockRef.
     */
    protected TextBlockRef createCopy() {
        try {
            TextBlockRef ref = (TextBlockRef) super.clone();
            ref.id = UUID.randomUUID().toString();
            return ref;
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
        final TextBlockRef other = (TextBlockRef) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.id);
        return hash;
    }

    public boolean equalsFull(TextBlockRef other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.acronymId, other.acronymId)) {
            return false;
        }
        if (!Objects.equals(this.domainId, other.domainId)) {
            return false;
        }
        return true;
    }

    @Override
    public TextBlockRef clone() {
        try {
            TextBlockRef clone = (TextBlockRef) super.clone();
            // The clone keeps the same id and so equals the original, but the document link is
            // cleared so the document being cloned can attach it through addTextBlockRef. A clone
            // used on its own has no document.
            clone.textBlockDocument = null;
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

}
