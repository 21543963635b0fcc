/*
 * Maps a single TextBlockRef to and from the XML element textblockref, storing the owning
 * document's id as parentUid. getTextBlockRef copies back only the id, acronym and domain and sets
 * no document. parentUid is exposed separately through its getter.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.TextBlockRef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "textblockref")
@XmlAccessorType(XmlAccessType.FIELD)
public class TextBlockRefDTO implements ISchillerDTO {

    private static final long serialVersionUID = 1;

    private String uid;
    private String parentUid;
    private String acronymId;
    private String domainId;

    public TextBlockRefDTO() {
    }

    public TextBlockRefDTO(final TextBlockRef textBlockRef) {
        uid = textBlockRef.getId();
        // A reference with no document leaves parentUid null instead of failing.
        if (textBlockRef.getTextBlockDocument() != null) {
            parentUid = textBlockRef.getTextBlockDocument().getId();
        }
        acronymId = textBlockRef.getAcronymId();
        domainId = textBlockRef.getDomainId();
    }

    public TextBlockRef getTextBlockRef() {
        final TextBlockRef textBlockRef = new TextBlockRef();
        // Only a non-null uid replaces the new model's id.
        if (uid != null) {
            textBlockRef.setId(uid);
        }
        textBlockRef.setAcronymId(acronymId);
        textBlockRef.setDomainId(domainId);
        return textBlockRef;
    }

    public String getParentUid() {
        return parentUid;
    }
}
