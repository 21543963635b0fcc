/*
 * Renders MOTION events by translating two enums for the configured locale: the status forms the
 * first text line and the source the second.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.MotionEvent;

/**
 * Renderer for {@link MotionEvent}s
 */
public class MotionEventRenderer extends AbstractEventTypeRenderer<MotionEvent> {

    public MotionEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.MOTION;
    }

    @Override
    public String getEventText1(MotionEvent event) {
        return EnumTranslator.translate(event.getStatus(), this.config.getLocale());
    }

    @Override
    public String getEventText2(MotionEvent event) {
        // Neither line adds a label, so each translation has to make sense on its own.
        return EnumTranslator.translate(event.getSource(), this.config.getLocale());
    }
}
