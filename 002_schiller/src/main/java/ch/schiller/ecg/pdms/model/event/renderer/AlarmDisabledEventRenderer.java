/*
 * Renders alarm-disabled events by showing their translated state as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmDisabledEvent;

public class AlarmDisabledEventRenderer extends AbstractEventTypeRenderer<AlarmDisabledEvent> {

    public AlarmDisabledEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ALARM_DISABLED;
    }

    @Override
    public String getEventText1(AlarmDisabledEvent event) {
        return EnumTranslator.translate(event.getState(), config.getLocale());
    }

    @Override
    public String getEventText2(AlarmDisabledEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
