package ch.schiller.ecg.pdms.model.event.renderer;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Settings shared by all event renderers: the locale their texts are translated to.
 */
public class EventTypeRendererConfig {

    private final Locale locale;

    /**
     * Callers must pass a locale; getLocale is marked non-null and returns exactly what is stored
     * here.
     */
    public EventTypeRendererConfig(@Nonnull Locale locale) {
        this.locale = locale;
    }

    @Nonnull
    public Locale getLocale() {
        return locale;
    }
}
