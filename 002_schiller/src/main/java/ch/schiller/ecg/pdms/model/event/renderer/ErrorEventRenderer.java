/*
 * Renders CRITICAL_ERROR events by translating the event's error enum for the first text line and
 * that error's type for the second, both in the configured locale.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.ErrorEvent;

/**
 * Renderer for {@link ErrorEvent}s
 */
public class ErrorEventRenderer extends AbstractEventTypeRenderer<ErrorEvent> {

    public ErrorEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.CRITICAL_ERROR;
    }

    @Override
    public String getEventText1(ErrorEvent event) {
        return EnumTranslator.translate(event.getError(), this.config.getLocale());
    }

    @Override
    public String getEventText2(ErrorEvent event) {
        // getError() is dereferenced here, so an event without an error fails with an exception
        // rather than yielding text.
        return EnumTranslator.translate(event.getError().getType(), this.config.getLocale());
    }
}
