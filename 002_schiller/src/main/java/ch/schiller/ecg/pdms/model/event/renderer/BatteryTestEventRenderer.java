/*
 * Renders battery-test events by showing the translated test result as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.BatteryTestEvent;

public class BatteryTestEventRenderer extends AbstractEventTypeRenderer<BatteryTestEvent> {

    public BatteryTestEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.BATTERY_TEST;
    }

    @Override
    public String getEventText1(BatteryTestEvent event) {
        return EnumTranslator.translate(event.getBatteryTestResult(), config.getLocale());
    }

    @Override
    public String getEventText2(BatteryTestEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
