/*
 * Maps a name element in one of two shapes: plain text, or family and given NamePart children
 * tagged FAM and GIV. Each constructor fills one shape and leaves the other null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "name")
public class Name {

	public Name() {
	}

	public Name(final String name) {
		this.name = new ArrayList<>();
		this.name.add(name);
	}

	public Name(final String familyName, final String givenName) {
		this.family = new NamePart("FAM", familyName);
		this.given = new NamePart("GIV", givenName);
	}


	private NamePart family;
	private NamePart given;
	private List<String> name;


	@XmlElement
	public NamePart getFamily() {
		return this.family;
	}

	@XmlElement
	public NamePart getGiven() {
		return this.given;
	}
	
	@XmlMixed
	public List<String> getName() {
		return this.name;
	}
	
}
