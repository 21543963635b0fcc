package ch.schiller.metadata.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Named node of the exported measurement tree: a set of further nodes, a number or a description.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public abstract class MeasurementDTO implements ISchillerDTO, Serializable {

  /**
   * Subclasses declare their own serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Written as an attribute on whichever subclass element carries it.
   */
  @XmlAttribute
  private String name;

  /**
   * JAXB needs this no-argument constructor to read a node back.
   */
  public MeasurementDTO() {
  }

  public MeasurementDTO( String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
