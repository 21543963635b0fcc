/*
 * Numeric leaf of the measurement tree. It is written under the root name measurementnumber, with
 * the inherited name attribute and a value child element.
 */
package ch.schiller.metadata.dto.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A measured number of the exported measurement tree.
 */
@XmlRootElement( name = "measurementnumber" )
@XmlAccessorType( XmlAccessType.FIELD )
public class MeasurementNumberDTO extends MeasurementDTO {

  private static final long serialVersionUID = 1L;

  /**
   * A boxed Double, so a missing number stays null instead of reading as 0.
   */
  private Double value;

  public MeasurementNumberDTO() {
  }

  public MeasurementNumberDTO( String name, Double value ) {
    super( name );
    this.value = value;
  }

  public Double getValue() {
    return value;
  }
}
