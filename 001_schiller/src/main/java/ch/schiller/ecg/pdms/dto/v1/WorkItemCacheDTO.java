/*
 * Maps one WorkItemCache name/value entry to and from the XML element workitemcache. Unlike the
 * visit and text block DTOs, parentUid here is a Long that holds the owning work item's job id.
 * getWorkItemCache rebuilds only the id, name and value, without a work item.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.WorkItemCache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workitemcache")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkItemCacheDTO implements ISchillerDTO {

    private static final long serialVersionUID = 1;

    private String uid;
    private Long parentUid;
    private String name;
    private String value;

    public WorkItemCacheDTO() {
    }

    public WorkItemCacheDTO(final WorkItemCache workItemCache) {
        uid = workItemCache.getId();
        // An entry with no work item leaves parentUid null.
        if (workItemCache.getWorkItem() != null) {
            parentUid = workItemCache.getWorkItem().getJobId();
        }
        name = workItemCache.getName();
        value = workItemCache.getValue();
    }

    public WorkItemCache getWorkItemCache() {
        final WorkItemCache workItemCache = new WorkItemCache();
        // A null uid keeps the new entry's default id.
        if (uid != null) {
            workItemCache.setId(uid);
        }
        workItemCache.setName(name);
        workItemCache.setValue(value);
        return workItemCache;
    }

    public Long getParentUid() {
        return parentUid;
    }
}
