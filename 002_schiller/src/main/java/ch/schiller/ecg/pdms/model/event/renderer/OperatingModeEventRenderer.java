/*
 * Renders OPERATING_MODE events as the translated operating state on the first line and nothing on
 * the second.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.OperatingModeEvent;

import java.util.Collection;
import java.util.Collections;

/**
 * Renderer for {@link OperatingModeEvent}s.
 */
public class OperatingModeEventRenderer extends AbstractEventTypeRenderer<OperatingModeEvent> {

    /**
     * These are all {@link EEventType}s handled by this renderer.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS = Collections.singleton(EEventType.OPERATING_MODE);

    public OperatingModeEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        // A singleton set keeps the check in the same form as the multi-type renderers while
        // accepting exactly one type.
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(OperatingModeEvent event) {
        // This translation uses the overload without a locale argument, unlike the renderers here
        // that pass the configured locale.
        return EnumTranslator.translate(event.getState());
    }

    @Override
    public String getEventText2(OperatingModeEvent event) {
        return null;
    }
}
