/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons.lookup;

import java.util.ServiceLoader;

/** Finds the registered implementations of a service through {@link ServiceLoader}. */
public final class ServiceLookup {

    private ServiceLookup() {
    }

    public static <T> Iterable<T> lookupAll(Class<T> service) {
        return ServiceLoader.load(service);
    }
}
