/*
 * JAXB type GLIST_TS holding two Value children, head and increment, bound by field name. Either
 * one stays null when its element is absent and is omitted on output.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GLIST_TS")
@XmlAccessorType(XmlAccessType.FIELD)
public class GLIST_TS {

    private Value head;

    private Value increment;

    public Value getHead() {
        return head;
    }

    public void setHead(Value head) {
        this.head = head;
    }

    public Value getIncrement() {
        return increment;
    }

    public void setIncrement(Value increment) {
        this.increment = increment;
    }
}
