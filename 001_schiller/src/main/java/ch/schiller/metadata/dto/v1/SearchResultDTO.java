/*
 * XML message reporting how many objects a search matched. There is no setter, so the count is set
 * by the constructor or by unmarshalling, and it stays zero after the no-argument constructor.
 */
package ch.schiller.metadata.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchresult")
@XmlAccessorType( XmlAccessType.FIELD )
public class SearchResultDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private long numberOfObjects;


  public SearchResultDTO() {
  }

  public SearchResultDTO( long numberOfObjects ) {
    this.numberOfObjects = numberOfObjects;
  }

  public long getNumberOfObjects() {
    return numberOfObjects;
  }

}
