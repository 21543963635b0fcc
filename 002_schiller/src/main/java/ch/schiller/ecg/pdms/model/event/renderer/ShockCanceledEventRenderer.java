/*
 * Renders SHOCK_CANCELED events. The first line is the translated canceled state, and the second
 * is an impedance label, the formatted impedance value and its localized unit.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.ShockCanceledEvent;

/**
 * Renderer for {@link ShockCanceledEvent}s
 */
public class ShockCanceledEventRenderer extends AbstractEventTypeRenderer<ShockCanceledEvent> {

    public ShockCanceledEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.SHOCK_CANCELED;
    }

    @Override
    public String getEventText1(ShockCanceledEvent event) {
        return EnumTranslator.translate(event.getCanceledState(), this.config.getLocale());
    }

    @Override
    public String getEventText2(ShockCanceledEvent event) {
        // Three space-separated parts in fixed order; reordering the format arguments would put
        // the unit before the number. The label and unit come from this class's own resource keys,
        // separate from those used for plain impedance events.
        return String.format("%s %s %s", //$NON-NLS-1$
        I18N.translate(ShockCanceledEventRenderer.class, "ShockCanceledEventRenderer.Impedance.Text", this.config.getLocale()), //$NON-NLS-1$
        Event.formatNumber(event.getImpedance()),
        I18N.translate(ShockCanceledEventRenderer.class, "ShockCanceledEventRenderer.Impedance.Unit", this.config.getLocale())); //$NON-NLS-1$
    }
}
