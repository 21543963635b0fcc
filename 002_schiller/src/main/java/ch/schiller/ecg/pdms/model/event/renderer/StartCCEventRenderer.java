/*
 * Claims three start-of-compression marker types for one renderer that supplies no detail text, so
 * only the inherited event type label describes these rows.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;

import java.util.Collection;
import java.util.EnumSet;

public class StartCCEventRenderer extends AbstractEventTypeRenderer<MarkerEvent> {

    /**
     * An EnumSet gives constant-time lookup. Adding a type here routes it to this renderer, and a
     * null type is simply not contained.
     */
    private static final Collection<EEventType> SUPPORTED_TYPES = EnumSet.of(
            EEventType.START_CC,
            EEventType.START_CC_FEEDBACK,
            EEventType.START_CC_IMPEDANCE
    );

    public StartCCEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_TYPES.contains(eventType);
    }

    @Override
    public String getEventText1(MarkerEvent event) {
        // Null signals that the column has nothing to show for these markers.
        return null;
    }

    @Override
    public String getEventText2(MarkerEvent event) {
        return null;
    }

}
