/*
 * Carries a text block document, its text plus a set of block references, as a JAXB-bound
 * textblockdocument element. Conversion runs both ways: each TextBlockRef becomes a
 * TextBlockRefDTO and back through addTextBlockRef.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "textblockdocument")
@XmlAccessorType(XmlAccessType.FIELD)
public class TextBlockDocumentDTO {
    private String text;
    /**
     * The set is initialised here so the no-arg constructor leaves it empty rather than null.
     * TextBlockRefDTO does not override equals or hashCode, so every added reference is kept, even
     * two with equal ids, in no fixed order.
     */
    private Set<TextBlockRefDTO> textblockref = new HashSet<>();

    public TextBlockDocumentDTO() {
    }

    public TextBlockDocumentDTO(final TextBlockDocument textBlockDocument) {
        this();
        text = textBlockDocument.getText();
        for (final TextBlockRef ref : textBlockDocument.getTextBlockRefs()) {
            textblockref.add(new TextBlockRefDTO(ref));
        }
    }

    public TextBlockDocument toTextBlockDocument() {
        final TextBlockDocument textBlockDocument = new TextBlockDocument();
        textBlockDocument.setText(text);
        for (final TextBlockRefDTO ref : textblockref) {
            textBlockDocument.addTextBlockRef(ref.toTextBlockRef());
        }
        return textBlockDocument;
    }
}
