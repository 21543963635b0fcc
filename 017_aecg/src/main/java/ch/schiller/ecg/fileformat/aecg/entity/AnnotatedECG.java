/*
 * Root JAXB element of an annotated ECG document. Each field is written as a child element of the
 * same name, and a field left null is omitted. Only componentOf can be read back; the other parts
 * are write-only.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root of an annotated ECG document.
 */
@XmlRootElement(name = "AnnotatedECG")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnnotatedECG {
    /**
     * Every field starts null and is filled only through its setter.
     */
    private Code code;
    private EffectiveTime effectiveTime;
    private ComponentOf componentOf;
    private Component component;

    public AnnotatedECG() {
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setEffectiveTime(EffectiveTime effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public ComponentOf getComponentOf() {
        return componentOf;
    }

    public void setComponentOf(ComponentOf componentOf) {
        this.componentOf = componentOf;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
}
