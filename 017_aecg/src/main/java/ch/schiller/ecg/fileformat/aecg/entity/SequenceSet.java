package ch.schiller.ecg.fileformat.aecg.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The sequences of a series, one per lead and one for the time.
 */
@XmlRootElement(name = "sequenceSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class SequenceSet {
    /**
     * Each component is its own component element, in the order added. The writer test takes the
     * first lead II sequence as the rhythm's, so that order matters.
     */
    @XmlElement(name = "component")
    private List<Component> component = new ArrayList<>();

    public SequenceSet() {
    }

    public void addComponent(Component component) {
        this.component.add(component);
    }
}
