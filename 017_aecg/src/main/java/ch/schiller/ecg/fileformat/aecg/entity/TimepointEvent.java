/*
 * Binds a timepointEvent element by field: a code, an effective time and a componentOf link, which
 * is the only part with a getter. AecgFileWriterTest expects the recording's visit code, such as
 * V2, as the code attribute of this element's code.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A time point of a clinical trial at which an ECG was taken.
 */
@XmlRootElement(name = "timepointEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class TimepointEvent {
    private Code code;
    private EffectiveTime effectiveTime;
    private ComponentOf componentOf;

    public TimepointEvent() {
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
}
