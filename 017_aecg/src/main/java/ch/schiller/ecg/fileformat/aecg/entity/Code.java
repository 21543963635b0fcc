/*
 * A coded concept written as one element whose four fields are all attributes. The constructors
 * fill code and codeSystem, and optionally codeSystemName; displayName is set only through its
 * setter.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A coded concept: code, code system and optional names.
 */
@XmlRootElement(name = "code")
@XmlAccessorType(XmlAccessType.FIELD)
public class Code {
    /**
     * Attributes left null are omitted from the written element.
     */
    @XmlAttribute
    private String code;
    @XmlAttribute
    private String codeSystem;
    @XmlAttribute
    private String codeSystemName;
    @XmlAttribute
    private String displayName;

    public Code() {
    }

    public Code(String code, String codeSystem) {
        this.code = code;
        this.codeSystem = codeSystem;
    }

    public Code(String code, String codeSystem, String codeSystemName) {
        this(code, codeSystem);
        this.codeSystemName = codeSystemName;
    }

    /**
     * Takes the vocabulary's code value and the OID of its code system; codeSystemName and
     * displayName stay null.
     */
    public Code(EVocabulary vocabulary) {
        this(vocabulary.getCodeValue(), vocabulary.getCodeSystem().getOid());
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
