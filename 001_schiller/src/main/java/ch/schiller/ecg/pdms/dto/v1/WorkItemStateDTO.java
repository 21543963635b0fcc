/*
 * Carries one work item's state, keyed by device id and job id, as an XML "workitemstate" element
 * whose values are set only through a constructor.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.EWorkItemState;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workitemstate")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkItemStateDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;

    private final String            deviceId;
    private final Long              jobId;
    private final EWorkItemState    workItemState;

    /**
     * JAXB requires a no-argument constructor; this one leaves all three values null.
     */
    public WorkItemStateDTO() {
        this(null, null, null);
    }

    public WorkItemStateDTO(String deviceId, Long jobId, EWorkItemState workItemState) {
        this.deviceId       = deviceId;
        this.jobId          = jobId;
        this.workItemState  = workItemState;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Long getJobId() {
        return this.jobId;
    }

    public EWorkItemState getWorkItemState() {
        return this.workItemState;
    }
}
