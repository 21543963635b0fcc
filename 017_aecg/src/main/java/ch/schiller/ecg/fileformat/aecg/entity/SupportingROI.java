/*
 * Binds a supportingROI element by field: a code and a nested component. getComponent is the only
 * getter, so callers can reach the component after it has been set, while the code is write-only.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The region of interest an annotation refers to.
 */
@XmlRootElement(name = "supportingROI")
@XmlAccessorType(XmlAccessType.FIELD)
public class SupportingROI {
    private Code code;
    private Component component;

    public SupportingROI() {
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
}
