/*
 * Renders defibrillator-electrode-connected events by showing the translated electrode type as the
 * only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.DefiElectrodeConnectedEvent;

public class DefiElectrodeConnectedEventRenderer extends AbstractEventTypeRenderer<DefiElectrodeConnectedEvent> {

    public DefiElectrodeConnectedEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.DEFI_ELECTRODE_CONNECTED;
    }

    @Override
    public String getEventText1(DefiElectrodeConnectedEvent event) {
        return EnumTranslator.translate(event.getElectrodeType(), config.getLocale());
    }

    @Override
    public String getEventText2(DefiElectrodeConnectedEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
