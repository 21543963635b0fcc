package ch.schiller.ecg.data.event;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface that has to be implemented by callbacks that want to filter Events
 * that implements that interface.
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
@SuppressWarnings("PMD.ShortClassName")
public interface IEventFilter {

    /**
     * Return true to keep the event; called once per event by the filtering methods.
     */
    boolean match(final Event event);
}
