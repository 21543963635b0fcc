/*
 * JAXB-bound derivation element wrapping one optional derivedSeries child. The child is bound by
 * field and left out of the output while null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "derivation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Derivation {

    private DerivedSeries derivedSeries;

    public DerivedSeries getDerivedSeries() {
        return derivedSeries;
    }

    public void setDerivedSeries(DerivedSeries derivedSeries) {
        this.derivedSeries = derivedSeries;
    }
}
