/*
 * Carries one text block reference, an acronym id and a domain id, as a JAXB-bound textblockref
 * element. Both values are copied from a TextBlockRef and back into a new one.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.model.TextBlockRef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "textblockref")
@XmlAccessorType(XmlAccessType.FIELD)
public class TextBlockRefDTO {
    private String acronymId;
    private String domainId;

    public TextBlockRefDTO() {
    }

    public TextBlockRefDTO(final TextBlockRef textBlockRef) {
        this();
        acronymId = textBlockRef.getAcronymId();
        domainId = textBlockRef.getDomainId();
    }

    /**
     * Neither id is checked, so null ids are set on the new TextBlockRef as null.
     */
    public TextBlockRef toTextBlockRef() {
        final TextBlockRef textBlockRef = new TextBlockRef();
        textBlockRef.setAcronymId(acronymId);
        textBlockRef.setDomainId(domainId);
        return textBlockRef;
    }

}
