/*
 * Base for the measurement DTOs, holding the model's id as uid. Each subclass copies uid back to
 * its model only when it is non-null.
 */
package ch.schiller.ecg.pdms.measurement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractMeasurementDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;

    /**
     * This field is protected so that subclasses can read it when rebuilding their models. Under
     * field access it binds as the element "uid".
     */
    protected String uid;

    public AbstractMeasurementDTO() {

    }

    public AbstractMeasurementDTO(AbstractMeasurement abstractMeasurement) {
        this.uid = abstractMeasurement.getId();
    }

    public String getId() {
        return this.uid;
    }
}
