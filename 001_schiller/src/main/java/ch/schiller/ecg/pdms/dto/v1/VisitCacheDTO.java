/*
 * Maps one VisitCache name/value entry to and from the XML element visitcache, recording the
 * owning visit's id as parentUid. getVisitCache rebuilds the entry without a visit;
 * VisitDTO.getVisit adds the rebuilt entries to its visit.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.VisitCache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitcache")
@XmlAccessorType(XmlAccessType.FIELD)
public class VisitCacheDTO implements ISchillerDTO {

  private static final long serialVersionUID = 1;

  private String uid;
  private String parentUid;
  private String name;
  private String value;

  public VisitCacheDTO() {
  }

  public VisitCacheDTO(final VisitCache visitCache) {
    uid = visitCache.getId();
    // A cache entry with no visit leaves parentUid null.
    if (visitCache.getVisit() != null) {
      parentUid = visitCache.getVisit().getId();
    }
    name = visitCache.getName();
    value = visitCache.getValue();
  }

  public VisitCache getVisitCache() {
    final VisitCache visitCache = new VisitCache();
    // A null uid keeps the new entry's default id.
    if (uid != null) {
      visitCache.setId(uid);
    }
    visitCache.setName(name);
    visitCache.setValue(value);
    return visitCache;
  }

  public String getParentUid() {
    return parentUid;
  }
}
