package ch.schiller.ecg.pdms.measurement.dto.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One named value of a generic measurement, the element "measurement" of MeasurementGenericDTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementGenericValueDTO {

    /**
     * Both values are attributes, as in <measurement name="FVC" value="4.1"/>.
     */
    @XmlAttribute
    private String name;

    /**
     * Kept as text and never parsed as a number, so "4.1" comes back as "4.1".
     */
    @XmlAttribute
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
