/*
 * Holds marker values that flag a field for deletion during a merge, the checks that recognise
 * them, and small helpers for responsible persons and visits. MergeUtils passes incoming values to
 * the isDelete checks and turns a match into null, so a caller clears a stored date, date-time or
 * integer by sending these exact constants. The visit helpers pick or order visits by start time,
 * and the two nested comparators supply the ordering for the sort methods.
 */
package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class DomainModelHelpers
{
    /**
     * Marker date of year 0, January 1; mergedDate treats an equal incoming date as a request to
     * clear the stored date.
     */
    public static final LocalDate DELETE_DATE = LocalDate.of(0, 1, 1);
    /**
     * The same marker as a UTC date-time; isDeleteDateTime compares instants, so an equal instant
     * in any offset also counts.
     */
    public static final ZonedDateTime DELETE_DATE_TIME = ZonedDateTime.of(0, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
    /**
     * Integer.MIN_VALUE marks an integer field for clearing; mergedInteger returns null when it
     * sees it.
     */
    public static final Integer DELETE_INTEGER = Integer.MIN_VALUE;

    private DomainModelHelpers()
    {
    }

    public static boolean isDeleteDate(LocalDate date)
    {
        return Objects.equals(date, DELETE_DATE);
    }

    public static boolean isDeleteDateTime(ZonedDateTime datetime)
    {
        // Compares epoch milliseconds rather than using equals, so the zone is ignored: year 0,
        // January 1 at 01:00+01:00 is the same instant and matches. The argument must be non-null;
        // mergedDateTime checks for null before calling.
        return datetime.toInstant().toEpochMilli() == DELETE_DATE_TIME.toInstant().toEpochMilli();
    }

    public static boolean isDeleteInteger(Integer value)
    {
        // Objects.equals means null is simply not a marker, and the boxed values are compared by
        // value rather than by reference.
        return Objects.equals(value, DELETE_INTEGER);
    }

    public static ResponsiblePerson updateResponsiblePerson(ResponsiblePerson inputPerson, String name)
    {
        // Starts from a new ResponsiblePerson when none is given; an existing one is changed in
        // place, even when null is returned below.
        ResponsiblePerson person = inputPerson != null ? inputPerson : new ResponsiblePerson();
        person.setName(name);
        // Whenever isEmpty reports true after the update, the caller gets null rather than the
        // person object.
        return person.isEmpty() ? null : person;
    }

    public static ResponsiblePerson updateResponsiblePersonDepartement(ResponsiblePerson inputPerson, String department)
    {
        // Same pattern as updateResponsiblePerson, applied to the department field.
        ResponsiblePerson person = inputPerson != null ? inputPerson : new ResponsiblePerson();
        person.setDepartment(department);
        return person.isEmpty() ? null : person;
    }

    public static Visit getMostRecentVisit(Collection<Visit> visits)
    {
        // Stays null for a null or empty collection, and that null is then the result.
        Visit mostRecentVisit = null;
        if (visits != null)
        {
            for (Visit visit : visits)
            {
                if (mostRecentVisit == null)
                {
                    mostRecentVisit = visit;
                    continue; // First time through
                }
                // The test is strictly isAfter, so when start times are equal the visit met first
                // in iteration is kept; ties depend on the collection's order.
                if (visit.getStartTime().isAfter(mostRecentVisit.getStartTime()))
                {
                    mostRecentVisit = visit;
                }
            }
        }
        return mostRecentVisit;
    }

    public static List<Visit> sortVisitsAsc(Set<Visit> visits)
    {
        // The set is copied into a new list, so the caller's set is not reordered; a null set
        // fails in the ArrayList constructor.
        List<Visit> visitList = new ArrayList<>(visits);
        Collections.sort(visitList, new VisitComparatorAsc());
        return visitList;
    }

    public static List<Visit> sortVisitsDesc(Set<Visit> visits)
    {
        List<Visit> visitList = new ArrayList<>(visits);
        // Newest start time first; visits with equal start times keep the copy order because
        // Collections.sort is stable.
        Collections.sort(visitList, new VisitComparatorDesc());
        return visitList;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    /**
     * Compares two visits by its {@link Visit#getStartTime()}.
     */
    public static final class VisitComparatorAsc implements Comparator<Visit>, Serializable
    {
        @Override
        public int compare(Visit visit1, Visit visit2)
        {
            // Compare startTime in ascending order
            if (visit1.getStartTime().equals(visit2.getStartTime()))
            {
                return 0;
            }
            // An earlier start sorts first: a visit at 08:00 compared with one at 09:00 returns
            // -1.
            if (visit1.getStartTime().isBefore(visit2.getStartTime()))
            {
                return -1;
            }
            return 1;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    /**
     * Compares two visits by its {@link Visit#getStartTime()}.
     */
    public static final class VisitComparatorDesc implements Comparator<Visit>, Serializable
    {
        @Override
        public int compare(Visit visit1, Visit visit2)
        {
            // Compare startTime in descending order
            if (visit1.getStartTime().equals(visit2.getStartTime()))
            {
                return 0;
            }
            // An earlier first visit returns +1, which places it after the later one, the reverse
            // of VisitComparatorAsc.
            if (visit1.getStartTime().isBefore(visit2.getStartTime()))
            {
                return +1; // Higher number = greater means first is greater than second
            }
            return -1; // Lower number = lesser means first is lesser than second
        }
    }
}
