/*
 * Renders asystole events by showing the heart rate, with a localized label and unit, as the only
 * detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.AsystoleEvent;

public class AsystoleEventRenderer extends AbstractEventTypeRenderer<AsystoleEvent> {

    public AsystoleEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ASYSTOLE;
    }

    @Override
    public String getEventText1(AsystoleEvent event) {

        // There is a space between the label and the number but none between the number and the
        // unit. For example, "HR", "0" and "bpm" give "HR 0bpm", so any spacing before the unit
        // has to come from the translated unit text.
        return String.format("%s %s%s",
                I18N.translate(AsystoleEventRenderer.class, "AsystoleEventRenderer.HeartRate.Text", config.getLocale()),
                Event.formatNumber(event.getHeartrate()),
                I18N.translate(AsystoleEventRenderer.class, "AsystoleEventRenderer.HeartRate.Unit", config.getLocale()));
    }

    @Override
    public String getEventText2(AsystoleEvent event) {
        return null;
    }

}
