/*
 * Converts an Institute to and from the XML element institute, optionally with its departments;
 * the one-argument constructor includes them.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.Institute;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "institute")
@XmlAccessorType(XmlAccessType.FIELD)
public class InstituteDTO implements ISchillerDTO {

	private String uid;
	private String ident;
	private String name;
	private Set<DepartmentDTO> department;

	public InstituteDTO() {
	}

	public InstituteDTO(Institute institute) {
		this(institute, true);
	}

	public InstituteDTO(Institute institute, boolean storeChilds) {
		this.uid = institute.getId();
		this.ident = institute.getIdent();
		this.name = institute.getName();
		// Each department is copied with the one-argument DepartmentDTO constructor, which does
		// not store its parent, so no cycle forms between the two DTO types.
		if (storeChilds) {
			this.department = new HashSet<>();
			for (Department dept : institute.getDepartments()) {
				this.department.add(new DepartmentDTO(dept));
			}
		}
	}

	public Institute getInstitute() {
		Institute institute = new Institute();
		if (this.uid != null) {
			institute.setId(this.uid);
		}
		institute.setIdent(this.ident);
		institute.setName(this.name);
		// department is null when built with storeChilds false, and the rebuilt Institute then
		// gets no departments.
		if (this.department != null) {
			for (DepartmentDTO departmentDTO : this.department) {
				institute.addDepartment(departmentDTO.getDepartment());
			}
		}
		return institute;
	}
}
