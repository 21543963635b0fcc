/*
 * Renders alarm-rejected events by showing their translated state as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmRejectedEvent;

public class AlarmRejectedEventRenderer extends AbstractEventTypeRenderer<AlarmRejectedEvent> {

    public AlarmRejectedEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ALARM_REJECTED;
    }

    @Override
    public String getEventText1(AlarmRejectedEvent event) {
        return EnumTranslator.translate(event.getState(), config.getLocale());
    }

    @Override
    public String getEventText2(AlarmRejectedEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
