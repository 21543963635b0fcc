/*
 * Wraps a list of institutes as the XML element institutes with one institute child per entry,
 * converting each in both directions through InstituteDTO.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Institute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "institutes")
@XmlAccessorType(XmlAccessType.FIELD)
public class InstitutelistDTO implements ISchillerDTO {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "institute")
	private List<InstituteDTO> institutelist = new ArrayList<>();

	public InstitutelistDTO() {
	}

	/**
	 * Each institute is stored with its departments; a null list throws NullPointerException in
	 * the loop.
	 */
	public InstitutelistDTO(List<Institute> institutelist) {
		this();
		for (Institute institute : institutelist) {
			this.institutelist.add(new InstituteDTO(institute));
		}
	}

	/**
	 * Builds a new list on each call, so changes to it do not reach this DTO.
	 */
	public List<Institute> getInstitutelist() {
		List<Institute> list = new ArrayList<>();
		for (InstituteDTO instituteDTO : this.institutelist) {
			list.add(instituteDTO.getInstitute());
		}
		return list;
	}
}
