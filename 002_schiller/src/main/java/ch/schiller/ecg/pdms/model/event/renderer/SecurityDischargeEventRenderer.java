/*
 * Renders SECURITY_DISCHARGE events as the discharge cause translated for the configured locale,
 * leaving the second text line null.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.SecurityDischargeEvent;

/**
 * Renderer for {@link SecurityDischargeEvent}s
 */
public class SecurityDischargeEventRenderer extends AbstractEventTypeRenderer<SecurityDischargeEvent> {

    public SecurityDischargeEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.SECURITY_DISCHARGE;
    }

    @Override
    public String getEventText1(SecurityDischargeEvent event) {
        // Only the cause enum is shown, with no label in front of the translation.
        return EnumTranslator.translate(event.getCause(), this.config.getLocale());
    }

    @Override
    public String getEventText2(SecurityDischargeEvent event) {
        return null; // nothing yet
    }
}
