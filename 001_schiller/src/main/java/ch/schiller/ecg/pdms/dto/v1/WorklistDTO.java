/*
 * Wraps a list of work item models as an XML "worklist" element with one "workitem" child per
 * entry. Each model is converted through WorkItemDTO with its visit and patient included.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "worklist")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorklistDTO implements ISchillerDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Names each list entry "workitem", so the entries match the root name that WorkItemDTO uses
     * on its own.
     */
    @XmlElement(name = "workitem")
    private List<WorkItemDTO> worklist = new ArrayList<>();

    public WorklistDTO() {

    }

    /**
     * Keeps the input order, and the list must not be null.
     */
    public WorklistDTO(List<WorkItem> worklist) {
        this();

        worklist.forEach(workItem -> {
            this.worklist.add(new WorkItemDTO(workItem));
        });
    }

    public List<WorkItemDTO> getWorklist() {
        return this.worklist;
    }
}
