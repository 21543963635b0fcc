/*
 * A control variable element that can hold a nested controlVariable, a code, a value and a
 * component, each set through its own setter.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A control variable of a series (for example a filter), possibly nesting further ones.
 */
@XmlRootElement(name = "controlVariable")
@XmlAccessorType(XmlAccessType.FIELD)
public class ControlVariable {
    /**
     * The type nests itself, so chains of any depth can be built; a null child ends the chain.
     */
    private ControlVariable controlVariable;
    private Code code;
    /**
     * Declared as Object, so any value class may be set here.
     */
    private Object value;
    private Component component;

    public ControlVariable() {
    }

    public void setControlVariable(ControlVariable controlVariable) {
        this.controlVariable = controlVariable;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setComponent(Component component) {
        this.component = component;
    }
}
