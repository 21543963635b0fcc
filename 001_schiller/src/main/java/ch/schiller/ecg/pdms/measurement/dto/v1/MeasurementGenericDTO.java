/*
 * Represents a generic measurement whose model stores its values as XML text in its content field.
 * The model constructor parses that text into measurement entries. getMeasurementGeneric marshals
 * this whole DTO, uid included, back into the content. For this reason the content text and this
 * class must share the "measurementGeneric" XML shape.
 */
package ch.schiller.ecg.pdms.measurement.dto.v1;

import ch.schiller.dto.DTOMarshaller;
import ch.schiller.dto.DTOUnmarshaller;
import ch.schiller.ecg.pdms.model.measurement.MeasurementGeneric;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementGeneric")
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementGenericDTO extends AbstractMeasurementDTO {

    /**
     * Each entry is written as a "measurement" element. The list stays null when the no-argument
     * constructor is used and nothing fills it.
     */
    @XmlElement(name = "measurement")
    private List<MeasurementGenericValueDTO> measurements;

    public MeasurementGenericDTO() {
    }

    /**
     * Keeps the model's id as uid and parses the model's content into a temporary DTO, of which only
     * the measurement list is kept.
     */
    public MeasurementGenericDTO(MeasurementGeneric measurementGeneric) {
        super(measurementGeneric);
        // The cast holds only if the content unmarshals to a MeasurementGenericDTO. Content with
        // any other shape would fail here.
        this.measurements = ((MeasurementGenericDTO) DTOUnmarshaller
                .unmarshal(MeasurementGenericDTO.class, measurementGeneric.getContent())).measurements;
    }

    public MeasurementGeneric getMeasurementGeneric() {
        MeasurementGeneric measurementGeneric = new MeasurementGeneric();

        // A null uid leaves the id that a new MeasurementGeneric already has.
        if (this.uid != null) {
            measurementGeneric.setId(this.uid);
        }
        // The content written here contains the uid element as well as the measurements, so the id
        // is stored both in the model and inside its content.
        measurementGeneric.setContent(DTOMarshaller.marshal(this));

        return measurementGeneric;
    }

    public List<MeasurementGenericValueDTO> getMeasurements() {
        return this.measurements;
    }
}
