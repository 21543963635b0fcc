/*
 * Renders THRESHOLD_OVERFLOW events by translating the overflowed parameter enum for the
 * configured locale, and supplies no second text.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.ThresholdOverflowEvent;

public class ThresholdOverflowEventRenderer extends AbstractEventTypeRenderer<ThresholdOverflowEvent> {

    public ThresholdOverflowEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.THRESHOLD_OVERFLOW;
    }

    @Override
    public String getEventText1(ThresholdOverflowEvent event) {
        // The parameter enum is the only detail shown, localised through EnumTranslator with the
        // config locale.
        return EnumTranslator.translate(event.getParameter(), config.getLocale());
    }

    @Override
    public String getEventText2(ThresholdOverflowEvent event) {
        return null;
    }

}
