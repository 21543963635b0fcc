/*
 * Renders arrhythmia events by showing the translated arrhythmia kind as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.ArrhythmiaEvent;

public class ArrythmiaEventRenderer extends AbstractEventTypeRenderer<ArrhythmiaEvent> {

    public ArrythmiaEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ARRHYTHMIA;
    }

    @Override
    public String getEventText1(ArrhythmiaEvent event) {
        return EnumTranslator.translate(event.getArrhythmia(), config.getLocale());
    }

    @Override
    public String getEventText2(ArrhythmiaEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
