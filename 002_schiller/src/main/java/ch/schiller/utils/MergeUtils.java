/*
 * Field-level merge rules for copying one record onto another. A new value replaces the old one, a
 * missing value keeps the old one, and a delete marker clears the field to null.
 */
package ch.schiller.utils;

import ch.schiller.commons.Strings;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Objects;

final class MergeUtils
{
    private MergeUtils()
    {
    }

    static String mergedString(String oldValue, String newValue, String deletePattern)
    {
        // The delete pattern is checked first, so a value equal to it clears the field even though
        // it is non-empty.
        if (Objects.equals(newValue, deletePattern))
        {
            return null;
        }
        // A null or empty new value, as judged by Strings.isNotEmpty, keeps the old value.
        if (Strings.isNotEmpty(newValue))
        {
            return newValue;
        }
        return oldValue;
    }

    static Integer mergedInteger(Integer oldValue, Integer newValue)
    {
        if (newValue != null)
        {
            // A present value is checked for the DELETE_INTEGER marker before it is accepted.
            return DomainModelHelpers.isDeleteInteger(newValue) ? null : newValue;
        }
        return oldValue;
    }

    static LocalDate mergedDate(LocalDate oldValue, LocalDate newValue)
    {
        if (newValue != null)
        {
            return DomainModelHelpers.isDeleteDate(newValue) ? null : newValue;
        }
        return oldValue;
    }

    static ZonedDateTime mergedDateTime(ZonedDateTime oldValue, ZonedDateTime newValue)
    {
        if (newValue != null)
        {
            return DomainModelHelpers.isDeleteDateTime(newValue) ? null : newValue;
        }
        return oldValue;
    }

    static <E extends Enum<E>> E mergedEnum(E oldValue, E newValue, E invalidValue)
    {
        // Enums have no delete marker: null or the given invalid value keeps the old value, so a
        // merge can never clear an enum field.
        if (newValue != null && newValue != invalidValue)
        {
            return newValue;
        }
        return oldValue;
    }
}
