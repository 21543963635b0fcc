/*
 * Writes a coded value as two attributes, code and codeSystem. The vocabulary constructor copies
 * both attributes from a single vocabulary entry, so the code and its system's OID always come
 * from the same entry.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A coded value.
 */
@XmlType(name = "CE")
@XmlAccessorType(XmlAccessType.FIELD)
public class CE {
    @XmlAttribute
    private String code;
    @XmlAttribute
    private String codeSystem;

    public CE() {
    }

    /**
     * For example, MDC_ECG_HEART_RATE, which AecgFileWriterTest looks up by its code attribute,
     * gets here both its code value and the OID of its system.
     */
    public CE(EVocabulary vocabulary) {
        this.code = vocabulary.getCodeValue();
        this.codeSystem = vocabulary.getCodeSystem().getOid();
    }
}
