/*
 * A named measurement that groups further measurements, which may themselves be sets, forming a
 * tree that RecordingMetadataDTO turns into nested maps for export.
 */
package ch.schiller.metadata.dto.v1;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementset")
@XmlAccessorType( XmlAccessType.FIELD )
public class MeasurementSetDTO extends MeasurementDTO {
  private static final long serialVersionUID = 1L;

  /**
   * Listing each subclass as an element reference lets JAXB write every child under its own root
   * element name and restore the correct subclass when reading. The children appear directly
   * inside this element, without a wrapper.
   */
  @XmlElementRefs( value = {
      @XmlElementRef( type = MeasurementNumberDTO.class ),
      @XmlElementRef( type = MeasurementSetDTO.class ),
      @XmlElementRef( type = MeasurementDescDTO.class )
      } )
  private Set<MeasurementDTO> measurements;

  public MeasurementSetDTO() {
  }

  public MeasurementSetDTO( String name, Set<MeasurementDTO> measurements ) {
    super( name );
    this.measurements = measurements;
  }

  public Set<MeasurementDTO> getMeasurements() {
    return measurements;
  }

  public void setMeasurements( Set<MeasurementDTO> measurements ) {
    this.measurements = measurements;
  }

}
