/*
 * JAXB-bound annotationSet element holding an activity time, an author and a list of components.
 * Access is by field, so the fields themselves are bound, and the getter and setter names do not
 * affect the XML.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.fileformat.aecg.entity.datetime.DatetimeValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "annotationSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnnotationSet {

    private DatetimeValue activityTime;

    private Author author;

    /**
     * Each list entry is marshalled as its own component element with no wrapper element. The list
     * starts empty, and the null single-valued fields above are left out of the output.
     */
    @XmlElement(name = "component")
    private List<Component> component = new ArrayList<>();

    public DatetimeValue getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(DatetimeValue activityTime) {
        this.activityTime = activityTime;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<Component> getComponents() {
        return component;
    }

    /**
     * Stores the given list itself, not a copy, and addComponent then appends to that list, so the
     * list passed here must be mutable and non-null.
     */
    public void setComponents(List<Component> component) {
        this.component = component;
    }

    public void addComponent(Component component) {
        this.component.add(component);
    }
}
