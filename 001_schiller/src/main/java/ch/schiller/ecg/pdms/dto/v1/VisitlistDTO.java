/*
 * Wraps a list of visits as the XML element visitlist, writing each entry as a visit element that
 * holds a VisitDTO.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.Visit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "visitlist")
@XmlAccessorType(XmlAccessType.FIELD)
public class VisitlistDTO implements ISchillerDTO {

    private static final long serialVersionUID = 1;

    @XmlElement(name = "visit")
    private List<VisitDTO> visitlist = new ArrayList<>();

    public VisitlistDTO() {
    }

    /**
     * Each visit goes through the single-argument VisitDTO constructor, so neither an audit
     * message nor a patient is embedded.
     */
    public VisitlistDTO(final List<Visit> visitlist) {
        this();
        for (Visit visit : visitlist) {
            this.visitlist.add(new VisitDTO(visit));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VisitDTO> getVisitlist() {
        return visitlist;
    }
}
