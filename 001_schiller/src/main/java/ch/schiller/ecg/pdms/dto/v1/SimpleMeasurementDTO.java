package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.ecg.pdms.measurement.dto.v1.AbstractMeasurementDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementGenericDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementRescueDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementRestingECGDTO;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;

/**
 * The measurement of a list recording, serialized as its concrete type as in RecordingDTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SimpleMeasurementDTO {

  /**
   * Each listed DTO type is read and written under its own element. A measurement of any other DTO
   * class cannot be carried in this field.
   */
  @XmlElementRefs({
    @XmlElementRef(type = MeasurementGenericDTO.class),
    @XmlElementRef(type = MeasurementRestingECGDTO.class),
    @XmlElementRef(type = MeasurementRescueDTO.class)})
  private AbstractMeasurementDTO measurement;

  /**
   * Builds the model of the contained measurement, or null when the type is not known.
   */
  public AbstractMeasurement getMeasurement() {
    // Each branch hands off to that DTO's own conversion to the model.
    if (measurement instanceof MeasurementGenericDTO) {
      return ((MeasurementGenericDTO) measurement).getMeasurementGeneric();
    } else if (measurement instanceof MeasurementRestingECGDTO) {
      return ((MeasurementRestingECGDTO) measurement).getMeasurementRestingECG();
    } else if (measurement instanceof MeasurementRescueDTO) {
      return ((MeasurementRescueDTO) measurement).getMeasurementRescue();
    }
    // Also reached when the XML held no measurement element.
    return null;
  }
}
