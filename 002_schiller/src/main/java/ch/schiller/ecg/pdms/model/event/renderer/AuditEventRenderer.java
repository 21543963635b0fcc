/*
 * Renders audit and device message events that carry a plain string, showing that string unchanged
 * as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class AuditEventRenderer extends AbstractEventTypeRenderer<StringEvent> {

    /**
     * These four types share this renderer because each of them only carries a string value to
     * display.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS =
            Collections.unmodifiableCollection(EnumSet.of(
                    EEventType.AUDIT,
                    EEventType.AED_MESSAGE,
                    EEventType.DEFI_MESSAGE,
                    EEventType.DSP_MESSAGE
            ));

    public AuditEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(StringEvent event) {
        // The value is not translated, and if it is null the tooltip has no detail lines.
        return event.getValue();
    }

    @Override
    public String getEventText2(StringEvent event) {
        return null;
    }
}
