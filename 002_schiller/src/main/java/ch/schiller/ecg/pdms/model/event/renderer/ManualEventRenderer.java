/*
 * Renders MANUAL events, which are StringEvents, by showing the stored string unchanged as the
 * first line and nothing as the second.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

/**
 * Renderer for {@link StringEvent}s
 */
public class ManualEventRenderer extends AbstractEventTypeRenderer<StringEvent> {

    public ManualEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.MANUAL;
    }

    @Override
    public String getEventText1(StringEvent event) {
        // No translation is applied, so the text appears exactly as stored on the event.
        return event.getValue();
    }

    @Override
    public String getEventText2(StringEvent event) {
        return null;
    }
}
