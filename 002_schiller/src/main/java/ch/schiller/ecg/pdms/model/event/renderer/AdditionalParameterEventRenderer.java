/*
 * Renders additional-parameter events by showing the translated parameter type as the first detail
 * line and its translated state as the second.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.AdditionalParameterEvent;

public class AdditionalParameterEventRenderer  extends AbstractEventTypeRenderer<AdditionalParameterEvent> {

    public AdditionalParameterEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        // This renderer handles only the ADDITIONAL_PARAMETER type.
        return eventType == EEventType.ADDITIONAL_PARAMETER;
    }

    @Override
    public String getEventText1(AdditionalParameterEvent event) {
        return EnumTranslator.translate(event.getType(), config.getLocale());
    }

    @Override
    public String getEventText2(AdditionalParameterEvent event) {
        // Because this never returns null, the tooltip always includes a state line.
        return EnumTranslator.translate(event.getState(), config.getLocale());
    }
}
