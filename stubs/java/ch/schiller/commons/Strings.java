/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons;

/** Null-safe string tests: blank is null or only white space, empty is null or "". */
public final class Strings {

    private Strings() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
