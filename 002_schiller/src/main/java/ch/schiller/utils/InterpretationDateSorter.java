/*
 * Orders interpretations newest first by their described date-time, for use when sorting lists.
 */
package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Interpretation;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Comparator;

public final class InterpretationDateSorter implements Comparator<Interpretation>, Serializable
{
    /**
     * The arguments are swapped in compareTo to get descending order, so an interpretation
     * described later compares as smaller and comes first.
     */
    @Override
    public int compare(Interpretation interpretation1, Interpretation interpretation2)
    {
        // Compare timestamp in descending order
        return getCreationTime(interpretation2).compareTo(getCreationTime(interpretation1));
    }

    private ZonedDateTime getCreationTime(Interpretation interpretation)
    {
        // A missing date counts as the Unix epoch in UTC, so such interpretations sort after all
        // later-dated ones.
        return interpretation.getDescribedDateTime() != null ? interpretation.getDescribedDateTime() : Instant.ofEpochMilli(0).atZone(ZoneOffset.UTC);
    }
}
