/*
 * Renders charge events by showing the charge energy followed by a localized unit as the only
 * detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.ChargeEvent;

public class ChargeEventRenderer extends AbstractEventTypeRenderer<ChargeEvent> {

    public ChargeEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.CHARGE;
    }

    @Override
    public String getEventText1(ChargeEvent event) {
        // The %d conversion needs an integral energy. For example, 200 and a unit "J" give "200
        // J".
        return String.format("%d %s",
                event.getEnergy(),
                I18N.translate(ChargeEventRenderer.class, "ChargeEventRenderer.Energy.Unit", config.getLocale()));
    }

    @Override
    public String getEventText2(ChargeEvent event) {
        return null;
    }
}
