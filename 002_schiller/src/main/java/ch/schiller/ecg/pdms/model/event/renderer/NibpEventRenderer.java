/*
 * Renders manual and device NIBP events into two localized lines. The first is the blood pressure
 * display string with a mmHg unit label. The second is a heart rate label, the heart rate display
 * string and a beats-per-minute label. The display strings come ready-made from the event; this
 * class only adds the translated labels and spacing.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Renderer for {@link NIBPEvent}s.
 */
public class NibpEventRenderer extends AbstractEventTypeRenderer<NIBPEvent> {

    /**
     * These are all {@link EEventType}s handled by this renderer.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS = Collections.unmodifiableCollection(EnumSet.of(
            EEventType.MANUAL_NIBP,
            EEventType.DEVICE_NIBP));

    public NibpEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        // MANUAL_NIBP and DEVICE_NIBP produce the same output, so the two sources cannot be told
        // apart in the text.
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(NIBPEvent event) {

        return String.format("%s %s", //$NON-NLS-1$
                event.getBPDisplayString(),
                I18N.translate(NibpEventRenderer.class, //
                        "NIBPEventRenderer.mmHg.Unit", this.config.getLocale())); //$NON-NLS-1$
    }

    @Override
    public String getEventText2(NIBPEvent event) {
        // Three parts joined by single spaces, in the order label, value, unit.
        return String.format("%s %s %s", //$NON-NLS-1$ //$NON-NLS-2$
                I18N.translate(NibpEventRenderer.class, "NIBPEventRenderer.HR.Text", this.config.getLocale()), //$NON-NLS-1$
                event.getHRDisplayString(),
                I18N.translate(NibpEventRenderer.class, "NIBPEventRenderer.BPM.Text", this.config.getLocale())); //$NON-NLS-1$
    }
}
