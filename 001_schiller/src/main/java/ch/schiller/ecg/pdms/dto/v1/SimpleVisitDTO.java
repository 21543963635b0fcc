/*
 * Carries a visit's core attributes (ids, location, start time and three ResponsiblePerson roles)
 * through XML using JAXB field access, and rebuilds a SimpleVisit model with getVisit. The class
 * has no setters or constructor, so fields are filled only by unmarshalling. Equality and hashing
 * depend on id alone.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleVisit;

import java.time.ZonedDateTime;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A document to represent a visit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SimpleVisitDTO {

  private String id;
  private String visitId;
  private String location;
  /**
   * AdapterDateTime converts this value to and from its XML text.
   */
  @XmlJavaTypeAdapter(AdapterDateTime.class)
  private ZonedDateTime startTime;
  private ResponsiblePerson attendingPhysician;
  private ResponsiblePerson referringPhysician;
  private ResponsiblePerson consultingPhysician;

  /**
   * Returns a new SimpleVisit on each call, with all seven fields copied across one to one, nulls
   * included.
   */
  public SimpleVisit getVisit() {
    final SimpleVisit visit = new SimpleVisit();
    visit.setId(this.id);
    visit.setVisitId(this.visitId);
    visit.setLocation(this.location);
    visit.setStartTime(this.startTime);
    visit.setAttendingPhysician(this.attendingPhysician);
    visit.setReferringPhysician(this.referringPhysician);
    visit.setConsultingPhysician(this.consultingPhysician);

    return visit;
  }

  @Override
  public int hashCode() {
    // A null id hashes to 3 * 89 = 267; any other id hashes to 267 plus the id's String hash.
    int hash = 3;
    hash = 89 * hash + Objects.hashCode(this.id);
    return hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Classes must match exactly, so a subclass instance is never equal to this type.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SimpleVisitDTO other = (SimpleVisitDTO) obj;
    return Objects.equals(this.id, other.id);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("SimpleVisitDTO{");
    builder.append(",attendingPhysician=").append(attendingPhysician);
    builder.append(",consultingPhysician=").append(consultingPhysician);
    builder.append(",id=").append(id);
    builder.append(",referringPhysician=").append(referringPhysician);
    builder.append(",startTime=").append(startTime);
    builder.append(",visitId=").append(visitId);
    builder.append(",location=").append(location);
    builder.append('}');
    return builder.toString();
  }

}
