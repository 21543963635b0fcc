/*
 * Leaf of the measurement tree that carries text. With field access, the name goes out as an
 * attribute inherited from MeasurementDTO and the value goes out as a child element.
 */
package ch.schiller.metadata.dto.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A described (text) result of the exported measurement tree.
 */
@XmlRootElement( name = "measurementdesc" )
@XmlAccessorType( XmlAccessType.FIELD )
public class MeasurementDescDTO extends MeasurementDTO {

  private static final long serialVersionUID = 1L;

  /**
   * Left null by the no-argument constructor, which JAXB needs in order to create the object
   * before it fills the fields.
   */
  private String value;

  public MeasurementDescDTO() {
  }

  public MeasurementDescDTO( String name, String value ) {
    super( name );
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
