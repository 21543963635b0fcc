/*
 * Renders ECG lead-switch events by showing the display name of the newly selected lead's signal
 * as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.EcgLeadSwitchEvent;

public class EcgLeadSwitchEventRenderer extends AbstractEventTypeRenderer<EcgLeadSwitchEvent> {

    public EcgLeadSwitchEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ECG_LEAD_SWITCH;
    }

    @Override
    public String getEventText1(EcgLeadSwitchEvent event) {
        // The name comes from the lead's signal in the config locale rather than from
        // EnumTranslator, and it needs both the lead and its signal to be present.
        return event.getLead().getSignal().getDisplayName(config.getLocale());
    }

    @Override
    public String getEventText2(EcgLeadSwitchEvent event) {
        return null;
    }
}
