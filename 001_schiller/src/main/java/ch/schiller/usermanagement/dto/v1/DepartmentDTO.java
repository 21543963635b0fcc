/*
 * Converts a Department to and from the XML element department, optionally with its parent
 * institute; getDepartment rebuilds a new Department and, when a parent was stored, passes it to
 * the rebuilt Institute.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.Institute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "department")
@XmlAccessorType(XmlAccessType.FIELD)
public class DepartmentDTO implements ISchillerDTO {

	private String uid;
	private String ident;
	private String name;
	private Boolean master;
	private InstituteDTO institute;

	public DepartmentDTO() {
	}

	public DepartmentDTO(Department department) {
		this(department, null, false);
	}

	public DepartmentDTO(Department department, Boolean master) {
		this(department, master, false);
	}

	public DepartmentDTO(Department department, Boolean master, boolean storeParent) {
		this.uid = department.getId();
		this.ident = department.getIdent();
		this.name = department.getName();
		this.master = master;
		if (storeParent) {
			// The institute is copied with storeChilds false, so it holds no department DTOs and
			// the copy does not loop back into this department.
			this.institute = new InstituteDTO(department.getInstitute(), false);
		}
	}

	public Department getDepartment() {
		Department department = new Department();
		if (this.uid != null) {
			department.setId(this.uid);
		}
		department.setIdent(this.ident);
		department.setName(this.name);
		// The rebuilt Department is linked to its institute only through this addDepartment call;
		// without a stored institute it stays unlinked.
		if (this.institute != null) {
			Institute institute = this.institute.getInstitute();
			institute.addDepartment(department);
		}
		return department;
	}

	public Boolean isMaster() {
		return this.master;
	}
}
