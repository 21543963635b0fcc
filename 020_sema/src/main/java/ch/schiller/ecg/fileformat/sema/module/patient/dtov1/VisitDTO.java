/*
 * Carries a patient visit as a JAXB-bound visit element and converts it to and from the Visit
 * model. The constructor copies the visit's values and replaces any physician whose isEmpty() is
 * true with null through getPersonIfNotEmpty. toVisit builds a new Visit and passes enums,
 * physicians and the start time to setters only when non-null. The remaining fields are always
 * set.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.ecg.pdms.model.EAdmissionType;
import ch.schiller.ecg.pdms.model.EPatientClass;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "visit")
@XmlAccessorType(XmlAccessType.FIELD)
public class VisitDTO {
    private String visitId;
    private EPatientClass patientClass;
    private EAdmissionType admissionType;
    private String location;
    private ResponsiblePerson attendingPhysician;
    private ResponsiblePerson referringPhysician;
    private ResponsiblePerson consultingPhysician;
    /**
     * AdapterDateTime converts the ZonedDateTime to and from its XML text in both directions.
     */
    @XmlJavaTypeAdapter(AdapterDateTime.class)
    private ZonedDateTime startTime;
    @XmlJavaTypeAdapter(AdapterDateTime.class)
    private ZonedDateTime endTime;
    private String comment;
    /**
     * This primitive int becomes 0 when the XML lacks the element, and toVisit always passes it
     * on.
     */
    private int dataSourceFlag;

    public VisitDTO() {
    }

    /**
     * The visit must be non-null, or the first getter call throws NullPointerException.
     */
    public VisitDTO(final Visit visit) {
        super();
        visitId = visit.getVisitId();
        patientClass = visit.getPatientClass();
        admissionType = visit.getAdmissionType();
        location = visit.getLocation();
        attendingPhysician = getPersonIfNotEmpty(visit.getAttendingPhysician());
        referringPhysician = getPersonIfNotEmpty(visit.getReferringPhysician());
        consultingPhysician = getPersonIfNotEmpty(visit.getConsultingPhysician());
        startTime = visit.getStartTime();
        endTime = visit.getEndTime();
        comment = visit.getComment();
        dataSourceFlag = visit.getDataSourceFlag();
    }

    /**
     * A missing or empty person comes back as null, so no element is written for it. For example,
     * an attending physician whose isEmpty() returns true ends up null, and toVisit then skips
     * setAttendingPhysician.
     */
    private ResponsiblePerson getPersonIfNotEmpty(final ResponsiblePerson person) {
        return (person != null && !person.isEmpty()) ? person : null;
    }

    /**
     * Each call returns a new Visit. An enum or physician that is null leaves whatever the new
     * Visit already holds.
     */
    public Visit toVisit() {
        final Visit visit = new Visit();
        visit.setVisitId(visitId);
        if (patientClass != null) {
            visit.setPatientClass(patientClass);
        }
        if (admissionType != null) {
            visit.setAdmissionType(admissionType);
        }
        visit.setLocation(location);
        if (attendingPhysician != null) {
            visit.setAttendingPhysician(attendingPhysician);
        }
        if (referringPhysician != null) {
            visit.setReferringPhysician(referringPhysician);
        }
        if (consultingPhysician != null) {
            visit.setConsultingPhysician(consultingPhysician);
        }
        // Only the start time is null-guarded; a null end time is still passed to setEndTime.
        if (startTime != null) {
            visit.setStartTime(startTime);
        }
        visit.setEndTime(endTime);
        visit.setComment(comment);
        visit.setDataSourceFlag(dataSourceFlag);
        return visit;
    }
}
