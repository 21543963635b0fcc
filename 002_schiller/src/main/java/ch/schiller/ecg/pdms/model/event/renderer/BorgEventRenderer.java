/*
 * Renders Borg events. The first detail line is a localized label with the Borg level, and the
 * second is the event's description.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.BorgEvent;

public class BorgEventRenderer extends AbstractEventTypeRenderer<BorgEvent> {

    public BorgEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.BORG;
    }

    @Override
    public String getEventText1(BorgEvent event) {
        // The %d conversion needs an integral level. For example, label "Borg" and level 13 give
        // "Borg 13".
        return String.format("%s %d",
                I18N.translate(BorgEventRenderer.class, "BorgEventRenderer.Borg.Text", config.getLocale()),
                event.getBorgLevel());
    }

    @Override
    public String getEventText2(BorgEvent event) {
        // If the description is null, the tooltip leaves out the second line.
        return event.getDescription();
    }
}
