/*
 * Renders end-of-compression events by showing the chest-compression rate, with a localized label,
 * as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;

public class EndCCEventRenderer extends AbstractEventTypeRenderer<EndCCEvent> {

    public EndCCEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.END_CC;
    }

    @Override
    public String getEventText1(EndCCEvent event) {
        // Unlike the other rate texts, this one uses a colon after the label and adds no unit. For
        // example, "CC rate: 105".
        return String.format("%s: %s",
                I18N.translate(EndCCEventRenderer.class, "EndCCEventRenderer.CCRate.Text", config.getLocale()),
                Event.formatNumber(event.getCCRate()));
    }

    @Override
    public String getEventText2(EndCCEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
