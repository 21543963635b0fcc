/*
 * Formats END_CC_IMPEDANCE events, which arrive as EndCCEvent, into two display lines. The first
 * shows a localized rate label with the event's CC rate, and the second shows a localized
 * compressions label with the compression count. Labels are looked up on each call in the
 * configured locale.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;

/**
 * Renderer for {@link EndCCEvent}s
 */
public class EndCCImpedanceEventRenderer extends AbstractEventTypeRenderer<EndCCEvent> {

    public EndCCImpedanceEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.END_CC_IMPEDANCE;
    }

    @Override
    public String getEventText1(EndCCEvent event) {
        return String.format("%s: %s",
                I18N.translate(EndCCImpedanceEventRenderer.class, "EndCCImpedanceEventRenderer.CCRate.Text", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getCCRate()));
    }

    @Override
    public String getEventText2(EndCCEvent event) {
        // Unlike the feedback renderer for the same event class, only the compression count is
        // shown here, with no good-compressions figure appended.
        return String.format("%s: %s", //$NON-NLS-1$
                I18N.translate(EndCCImpedanceEventRenderer.class, "EndCCImpedanceEventRenderer.Compressions.Text", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getCompressions()));
    }
}
