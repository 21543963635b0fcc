/*
 * Wraps a single string as an identifier element whose text sits in a child value element, because
 * JAXB maps the field directly.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "identifier")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentifierDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	private String value;

	public IdentifierDTO() {		
	}
    
    public IdentifierDTO(String value) {
    	this.value = value;
    }

    public String getValue() {
        return value;
    }

}
