package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;

/**
 * Renderer for {@link EndCCEvent}s
 */
public class EndCCFeedbackEventRenderer extends AbstractEventTypeRenderer<EndCCEvent> {

    public EndCCFeedbackEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    /**
     * Only END_CC_FEEDBACK is claimed here; END_CC_IMPEDANCE goes to the impedance variant, which
     * shares the same event class.
     */
    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.END_CC_FEEDBACK;
    }

    @Override
    public String getEventText1(EndCCEvent event) {
        // Text 1 is the translated rate label and the formatted rate, joined as "label: value".
        return String.format("%s: %s",
                I18N.translate(EndCCFeedbackEventRenderer.class, "EndCCFeedbackEventRenderer.CCRate.Text", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getCCRate()));
    }

    @Override
    public String getEventText2(EndCCEvent event) {
        // Four placeholders are filled in order: the compressions label, their number, the OK label,
        // then the number of good compressions, giving "label: n/label: n".
        return String.format("%s: %s/%s: %s", //$NON-NLS-1$
                I18N.translate(EndCCFeedbackEventRenderer.class, "EndCCFeedbackEventRenderer.Compressions.Text", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getCompressions()),                
                I18N.translate(EndCCFeedbackEventRenderer.class, "EndCCFeedbackEventRenderer.OK.Text", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getGoodCompressions()));
    }
}
