/*
 * Renders IMPEDANCE events. The first line is the impedance state translated for the configured
 * locale, and the second is the formatted impedance value followed by its localized unit.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.ImpedanceEvent;

/**
 * Renderer for {@link ImpedanceEvent}s
 */
public class ImpedanceEventRenderer extends AbstractEventTypeRenderer<ImpedanceEvent> {

    public ImpedanceEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.IMPEDANCE;
    }

    @Override
    public String getEventText1(ImpedanceEvent event) {
        // The translated state enum forms the whole line; no label is added in front of it.
        return EnumTranslator.translate(event.getImpedanceState(), this.config.getLocale());
    }

    @Override
    public String getEventText2(ImpedanceEvent event) {
        // The value comes first, then a single space and the unit label, so the unit key's
        // translation should contain only the unit.
        return String.format("%s %s", //$NON-NLS-1$
                Event.formatNumber(event.getImpedance()),
                I18N.translate(ImpedanceEventRenderer.class, "ImpedanceEventRenderer.Impedance.Unit", this.config.getLocale())); //$NON-NLS-1$
    }
}
