/*
 * Holds a text block as either plain text or markup, plus a set of TextBlockRef objects that point
 * back to it. getPlainText reduces the markup form to its character content with a SAX parser.
 * addTextBlockRef keeps both directions of the link in step. Identity rests on the id alone, so
 * clone yields an equal object, while createCopy draws new ids for the document and each ref.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextBlockDocument implements IUnique, ICloneable<TextBlockDocument> {

    private static final Logger LOG = LoggerFactory.getLogger(TextBlockDocument.class);

    /**
     * Each new instance gets a random UUID. Changing it with setId while the object sits in a
     * hash-based set changes its hashCode and leaves it unfindable there.
     */
    private String id = UUID.randomUUID().toString();
    private String text;

    private Set<TextBlockRef> textBlockRefs = new HashSet<>();

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Markup is detected only by a literal, case-sensitive "<html>" prefix, so "<HTML>..." or text
     * with leading spaces is returned unchanged.
     */
    public String getPlainText() {
        if (text == null) {
            return "";
        } else if (!text.startsWith("<html>")) {
            return text;
        } else {
            try {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Set the feature to secure processing
                saxParserFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                SAXParser parser = saxParserFactory.newSAXParser();
                final StringBuilder extractedText = new StringBuilder();
                // Tags are dropped and every text and whitespace chunk is appended in document
                // order, with nothing inserted between elements, so
                // "<html><p>A</p><p>B</p></html>" yields "AB".
                parser.parse(new InputSource(new StringReader(text)), new DefaultHandler() {
                    @Override
                    public void characters(char[] ch, int start, int length) {
                        extractedText.append(ch, start, length);
                    }

                    @Override
                    public void ignorableWhitespace(char[] ch, int start, int length){
                        extractedText.append(ch, start, length);
                    }
                });
                return extractedText.toString();
            } catch (ParserConfigurationException | SAXException | IOException ex) {
                LOG.error("Error parsing xml text block document", ex);
                return "";
            }
        }
    }

    public Set<TextBlockRef> getTextBlockRefs() {
        return textBlockRefs;
    }

    public void setTextBlockRefs(Set<TextBlockRef> textBlockRefs) {
        this.textBlockRefs = textBlockRefs;
    }

    /**
     * The ref is added to the set first, then pointed at this document. Because ref equality is by
     * id, a ref whose id is already present is not added again but is still relinked.
     */
    public void addTextBlockRef(TextBlockRef textBlockRef) {
        textBlockRefs.add(textBlockRef);
        textBlockRef.setTextBlockDocument(this);
    }

    public TextBlockDocument createCopy() {
        TextBlockDocument textblock = null;
        try {
            textblock = (TextBlockDocument) super.clone();
            textblock.id = UUID.randomUUID().toString();
            // The shallow clone still shares the original's set, so a fresh one is needed before
            // the loop; adding into the shared set would grow the original.
            textblock.textBlockRefs = new HashSet<>();
            for (TextBlockRef ref : textBlockRefs) {
                // ref.createCopy gets a new id but still points at this document; addTextBlockRef
                // then relinks it to the copy.
                textblock.addTextBlockRef(ref.createCopy());
            }
            return textblock;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public String toString() {
        return "TextBlockDocument{" + "id=" + id + ",text=" + text + ",textBlockRefs=" + textBlockRefs + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TextBlockDocument other = (TextBlockDocument) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 11 * hash + Objects.hashCode(this.id);
        return hash;
    }

    public boolean equalsShallow(TextBlockDocument other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.text, other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public TextBlockDocument clone() {
        TextBlockDocument document = null;
        try {
            document = (TextBlockDocument) super.clone();
            // Unlike createCopy, this keeps the document id and each ref id. TextBlockRef.clone
            // clears the ref's document, which addTextBlockRef then sets to this clone.
            document.textBlockRefs = new HashSet<>();
            for (TextBlockRef textBlockRef : textBlockRefs) {
                document.addTextBlockRef(textBlockRef.clone());
            }
            return document;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

}
