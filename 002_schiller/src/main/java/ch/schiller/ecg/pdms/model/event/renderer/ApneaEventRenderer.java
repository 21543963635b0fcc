/*
 * Renders apnea marker events with a fixed localized message as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;

public class ApneaEventRenderer extends AbstractEventTypeRenderer<MarkerEvent> {

    public ApneaEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.APNEA;
    }

    @Override
    public String getEventText1(MarkerEvent event) {
        // The text does not depend on the event's contents, so every apnea event shows the same
        // line.
        return I18N.translate(ApneaEventRenderer.class, "ApneaEventRenderer.ApneaDetected.Text", config.getLocale());
    }

    @Override
    public String getEventText2(MarkerEvent event) {
        return null;
    }

}
