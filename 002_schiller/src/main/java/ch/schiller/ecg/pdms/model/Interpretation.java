/*
 * Holds one interpretation of a recording: mode, category, describing and validating persons with
 * timestamps stored in UTC, a validated byte, a main and an alternate text block document, and a
 * displayed filter. Identity rests on the id alone, since equals and hashCode use nothing else,
 * while equalsShallow also compares every other field except the recording. Both clone and
 * createCopy deep-copy the persons and documents and drop the recording link. Only clone keeps the
 * id, so only a clone still equals its source.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.UUID;

public class Interpretation implements IUnique, ICloneable<Interpretation> {

    /**
     * isInterpretationTextEmpty compares the document text to this string after stripping line
     * breaks and spaces, so "<html>\n <body> </body>\n</html>" also counts as empty.
     */
    public static final String EMPTY_HTML_DOCUMENT = "<html><body></body></html>";

    public static final String XML_NODE_MEASUREMENT = "measurement";
    public static final String XML_NODE_ACRONYM = "acronym";
    public static final String XML_NODE_CUSTOMACRONYM = "customacronym";
    public static final String XML_NODE_PLACEHOLDER = "placeholder";

    public static final String XML_ATTRIBUTE_SIGNAL = "signal";
    public static final String XML_ATTRIBUTE_SIGNALVALUE = "value";

    public static final String XML_ATTRIBUTE_DOMAINID = "domainId";
    public static final String XML_ATTRIBUTE_ACRONYMID = "id";

    /**
     * Each new instance gets a random UUID string, and equals and hashCode read only this field,
     * so calling setId on an object held in a hash set or map key changes its hash and breaks
     * lookups.
     */
    private String id = UUID.randomUUID().toString();
    private EInterpretationMode mode = EInterpretationMode.Man;
    private EInterpretationCategory category = EInterpretationCategory.Undefined;

    /**
     * Both person fields start as empty objects rather than null, but the setters accept null,
     * which is why clone and createCopy test for null before cloning them.
     */
    private ResponsiblePerson describedBy = new ResponsiblePerson();
    private ZonedDateTime describedDateTime;
    private byte validated;

    private ResponsiblePerson validatedBy = new ResponsiblePerson();
    private ZonedDateTime validatedDateTime;

    /**
     * The back-reference to the owning recording is left out of toString and equalsShallow and set
     * to null by clone and createCopy, so callers must attach copies to a recording themselves.
     */
    private Recording recording;

    private TextBlockDocument document;
    private TextBlockDocument alternateDocument;

    private String displayedFilter;

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EInterpretationMode getMode() {
        return this.mode;
    }

    public void setMode(EInterpretationMode mode) {
        this.mode = mode;
    }

    public EInterpretationCategory getCategory() {
        return this.category;
    }

    public void setCategory(EInterpretationCategory category) {
        this.category = category;
    }

    public Recording getRecording() {
        return this.recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    public ResponsiblePerson getDescribedBy() {
        return this.describedBy;
    }

    public void setDescribedBy(ResponsiblePerson describedBy) {
        this.describedBy = describedBy;
    }

    public ZonedDateTime getDescribedDateTime() {
        return this.describedDateTime;
    }

    public void setDescribedDateTime(ZonedDateTime describedDateTime) {
        // Converts to UTC at the same instant, so 10:00+02:00 is stored as 08:00Z. Because
        // ZonedDateTime.equals also compares the zone, this normalization lets equalsShallow treat
        // the same instant given in different zones as equal.
        this.describedDateTime = (describedDateTime != null) ? describedDateTime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public byte getValidated() {
        return this.validated;
    }

    public void setValidated(byte validated) {
        this.validated = validated;
    }

    public ResponsiblePerson getValidatedBy() {
        return this.validatedBy;
    }

    public void setValidatedBy(ResponsiblePerson validatedBy) {
        this.validatedBy = validatedBy;
    }

    public ZonedDateTime getValidatedDateTime() {
        return this.validatedDateTime;
    }

    public void setValidatedDateTime(ZonedDateTime validatedDateTime) {
        // Same UTC normalization as for the described timestamp, for the same reason.
        this.validatedDateTime = (validatedDateTime != null) ? validatedDateTime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public TextBlockDocument getDocument() {
        return this.document;
    }

    public void setDocument(TextBlockDocument document) {
        this.document = document;
    }

    public TextBlockDocument getAlternateDocument() {
        return this.alternateDocument;
    }

    public void setAlternateDocument(TextBlockDocument alternateDocument) {
        this.alternateDocument = alternateDocument;
    }

    public String getDisplayedFilter() {
        return this.displayedFilter;
    }

    public void setDisplayedFilter(String displayedFilter) {
        this.displayedFilter = displayedFilter;
    }

    /**
     * Unlike clone, this produces a new entity: it gets a fresh id, so it is never equal to the
     * source, and its documents are copied through createCopy rather than clone.
     */
    public Interpretation createCopy() {
        Interpretation copy = null;
        try {
            copy = (Interpretation) super.clone();
            copy.id = UUID.randomUUID().toString();
            copy.recording = null;
            copy.describedBy = (this.describedBy != null) ? this.describedBy.clone() : null;
            copy.validatedBy = (this.validatedBy != null) ? this.validatedBy.clone() : null;
            copy.document = (this.document != null) ? this.document.createCopy() : null;
            copy.alternateDocument = (this.alternateDocument != null) ? this.alternateDocument.createCopy() : null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            // The checked CloneNotSupportedException from Object.clone is rethrown unchecked, so
            // callers need no try block.
            throw new UnsupportedOperationException(ex);
        }
    }

    /**
     * The checks run in order so each later call is reached only when the earlier ones passed: a
     * null document, null text, empty text, or text that reduces to the empty HTML skeleton once
     * CR, LF and CRLF breaks and plain spaces are removed. Tabs are not stripped, so a skeleton
     * indented with tabs does not count as empty.
     */
    public boolean isInterpretationTextEmpty() {
        return this.document == null || this.document.getText() == null || this.document.getText().isEmpty()
                || Interpretation.EMPTY_HTML_DOCUMENT.equals(this.document.getText().replaceAll("\\r\\n|\\r|\\n", "").replace(" ", ""));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Interpretation{");
        builder.append("category=").append(this.category);
        builder.append(",describedBy=").append(this.describedBy);
        builder.append(",describedDateTime=").append(this.getDescribedDateTime());
        builder.append(",document=").append(this.document);
        builder.append(",alternateDocument=").append(this.alternateDocument);
        builder.append(",id=").append(this.id);
        builder.append(",mode=").append(this.mode);
        builder.append(",validated=").append(this.validated);
        builder.append(",validatedBy=").append(this.validatedBy);
        builder.append(",validatedDateTime=").append(this.getValidatedDateTime());
        builder.append(",displayedFilter=").append(this.displayedFilter);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Two objects are equal only when they have exactly the same runtime class and equal ids (two
     * null ids also match), so a subclass instance never equals a base instance with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Interpretation other = (Interpretation) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Begins with the id-based equals, so a null or differently classed argument returns false
     * before any field is touched. It then compares every field except the recording, using the
     * objects' own equals for persons, timestamps and documents.
     */
    public boolean equalsShallow(Interpretation other) {
        if (!equals(other)) {
            return false;
        }
        if (this.mode != other.mode) {
            return false;
        }
        if (this.category != other.category) {
            return false;
        }
        if (!Objects.equals(this.describedBy, other.describedBy)) {
            return false;
        }
        if (!Objects.equals(this.getDescribedDateTime(), other.getDescribedDateTime())) {
            return false;
        }
        if (this.validated != other.validated) {
            return false;
        }
        if (!Objects.equals(this.validatedBy, other.validatedBy)) {
            return false;
        }
        if (!Objects.equals(this.getValidatedDateTime(), other.getValidatedDateTime())) {
            return false;
        }
        if (!Objects.equals(this.document, other.document)) {
            return false;
        }
        if (!Objects.equals(this.alternateDocument, other.alternateDocument)) {
            return false;
        }
        if (!Objects.equals(this.displayedFilter, other.displayedFilter)) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the same id, so the clone equals the original. The persons and both documents are
     * cloned rather than shared, and the recording link is cleared.
     */
    @Override
    public Interpretation clone() {
        try {
            Interpretation copy = (Interpretation) super.clone();
            copy.describedBy = (this.describedBy != null) ? this.describedBy.clone() : null;
            copy.validatedBy = (this.validatedBy != null) ? this.validatedBy.clone() : null;
            copy.document = (this.document != null) ? this.document.clone() : null;
            copy.alternateDocument = (this.alternateDocument != null) ? this.alternateDocument.clone() : null;
            copy.recording = null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }
}
