/*
 * Renders a fixed group of marker-style event types that carry no detail text, including analysis,
 * charge, electrode, resuscitation and device on/off markers. Both text lines are always null for
 * every listed type.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Renderer for {@link MarkerEvent}s
 */
public class MarkerEventRenderer extends AbstractEventTypeRenderer<MarkerEvent> {

    /**
     * These are all {@link EEventType}s handled by this renderer.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS = Collections.unmodifiableCollection(EnumSet.of(
            EEventType.BATTERY_LOW,
            EEventType.ANALYSIS_RECOMMENDED,
            EEventType.ANALYSIS_START,
            EEventType.ANALYSIS_BUTTON,
            EEventType.ELECTRODES_FAILURE_START,
            EEventType.ELECTRODES_FAILURE_END,
            EEventType.CHARGE_END,
            EEventType.ANALYSIS_END,
            EEventType.START_CC_FEEDBACK,
            EEventType.START_CC_IMPEDANCE,
            EEventType.DEFI_ELECTRODE_DISCONNECTED,
            EEventType.RESUSCITATION_START,
            EEventType.RESUSCITATION_END,
            EEventType.DEVICE_ON,
            EEventType.DEVICE_OFF));

    /**
     * Needs only the shared config, since neither text method reads any event data.
     */
    public MarkerEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        // Membership in the set decides support. Because EventRenderer registers this renderer
        // before StartCCEventRenderer and the others after it, every listed type is claimed here
        // even if a later renderer also accepts it.
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(MarkerEvent event) {
        return null; // nothing yet
    }

    @Override
    public String getEventText2(MarkerEvent event) {
        return null; // nothing yet
    }
}
