/*
 * Maps a TextBlockDocument and its text block references to and from the XML element
 * textblockdocument, holding each reference as a TextBlockRefDTO. The constructors read from the
 * model. getTextBlockDocument builds a new model, converts each reference back and attaches it
 * through addTextBlockRef.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "textblockdocument")
@XmlAccessorType(XmlAccessType.FIELD)
public class TextBlockDocumentDTO implements ISchillerDTO {

    private static final long serialVersionUID = 1;

    private String uid;
    private String text;
    /**
     * The set starts empty so the loops never see null; TextBlockRefDTO does not override equals,
     * so entries are kept per instance rather than per content.
     */
    private Set<TextBlockRefDTO> textblockref = new HashSet<>();

    public TextBlockDocumentDTO() {
    }

    public TextBlockDocumentDTO(final TextBlockDocument textBlockDocument) {
        this(textBlockDocument, false);
    }

    public TextBlockDocumentDTO(final TextBlockDocument textBlockDocument,
            final boolean convertToPlainText) {
        this();
        uid = textBlockDocument.getId();
        // When convertToPlainText is true, the stored text is the model's plain-text form instead
        // of its raw text; the single-argument constructor passes false.
        text = convertToPlainText ? textBlockDocument.getPlainText()
                : textBlockDocument.getText();
        for (TextBlockRef ref : textBlockDocument.getTextBlockRefs()) {
            textblockref.add(new TextBlockRefDTO(ref));
        }
    }

    public TextBlockDocument getTextBlockDocument() {
        final TextBlockDocument textBlockDocument = new TextBlockDocument();
        // A null uid leaves the new model's id at its own default instead of overwriting it.
        if (uid != null) {
            textBlockDocument.setId(uid);
        }
        textBlockDocument.setText(text);
    for (TextBlockRefDTO ref : textblockref) {
            textBlockDocument.addTextBlockRef(ref.getTextBlockRef());
        }
        return textBlockDocument;
    }
}
