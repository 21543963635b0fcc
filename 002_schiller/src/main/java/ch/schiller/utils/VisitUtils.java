/*
 * Merges the fields of a second visit into an existing one in place and returns the same object.
 * Scalar fields go through MergeUtils helpers, with deletePattern handed to the string merges. The
 * three physicians are merged per field, but only where both visits already hold that person.
 */
package ch.schiller.utils;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EAdmissionType;
import ch.schiller.ecg.pdms.model.EPatientClass;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;

public final class VisitUtils {

    private VisitUtils()
    {
        // util class may not get instantiated
    }

    /**
     * If toMerge is null, visit is returned untouched, even when it is null. Otherwise visit must
     * be non-null, because its setters are called.
     */
    public static Visit mergeValidFields(Visit visit, Visit toMerge, String deletePattern){
        if (toMerge == null) {
            return visit;
        }

        // The id is copied only when non-empty and different from deletePattern, so unlike the
        // string fields it cannot be cleared through that pattern.
        if (Strings.isNotEmpty(toMerge.getVisitId()) && !toMerge.getVisitId().equals(deletePattern)){
            visit.setVisitId(toMerge.getVisitId());
        }
        visit.setAdmissionType(MergeUtils.mergedEnum(visit.getAdmissionType(), toMerge.getAdmissionType(), EAdmissionType.Undefined));
        visit.setComment(MergeUtils.mergedString(visit.getComment(), toMerge.getComment(), deletePattern));
        visit.setEndTime(MergeUtils.mergedDateTime(visit.getEndTime(), toMerge.getEndTime()));
        visit.setLocation(MergeUtils.mergedString(visit.getLocation(), toMerge.getLocation(), deletePattern));
        visit.setPatientClass(MergeUtils.mergedEnum(visit.getPatientClass(), toMerge.getPatientClass(), EPatientClass.Unknown));
        visit.setStartTime(MergeUtils.mergedDateTime(visit.getStartTime(), toMerge.getStartTime()));

        // A physician present only in toMerge is not copied, and a null one in visit stays null.
        mergeResponsiblePerson(visit.getAttendingPhysician(), toMerge.getAttendingPhysician(), deletePattern);
        mergeResponsiblePerson(visit.getConsultingPhysician(), toMerge.getConsultingPhysician(), deletePattern);
        mergeResponsiblePerson(visit.getReferringPhysician(), toMerge.getReferringPhysician(), deletePattern);

        return visit;
    }

    private static void mergeResponsiblePerson(ResponsiblePerson person, ResponsiblePerson toMerge, String deletePattern){
        // With either side null, this does nothing, so no new ResponsiblePerson is ever created
        // here.
        if (person != null && toMerge != null) {
            person.setDepartment(MergeUtils.mergedString(person.getDepartment(), toMerge.getDepartment(), deletePattern));
            person.setInstitute(MergeUtils.mergedString(person.getInstitute(), toMerge.getInstitute(), deletePattern));
            person.setName(MergeUtils.mergedString(person.getName(), toMerge.getName(), deletePattern));
        }
    }
}
