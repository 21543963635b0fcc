/*
 * Renders SHOCK events. It extends the inherited event type text with the shock index. The first
 * line shows the delivered energy and current with localized units, and the second shows the
 * translated electrode type and shock type.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;

/**
 * Renderer for {@link ShockEvent}s.
 */
public class ShockEventRenderer extends AbstractEventTypeRenderer<ShockEvent> {

    public ShockEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public String getEventType(ShockEvent event) {
        // Appends the index after the parent renderer's type text with one space; for example,
        // base text T and an index formatted as 2 give "T 2".
        return String.format("%s %s", super.getEventType(event), Event.formatNumber(event.getShockIndex()));  //$NON-NLS-1$
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.SHOCK;
    }

    @Override
    public String getEventText1(ShockEvent event) {
        // No space goes between each number and its unit, and a comma plus a space separates the
        // two pairs, giving "energyUnit, currentUnit".
        return String.format("%s%s, %s%s", //$NON-NLS-1$ //$NON-NLS-2$
                Event.formatNumber(event.getEnergy()),
                I18N.translate(ShockEventRenderer.class, "ShockEventRenderer.Energy.Unit", this.config.getLocale()), //$NON-NLS-1$
                Event.formatNumber(event.getCurrent()),
                I18N.translate(ShockEventRenderer.class, "ShockEventRenderer.Current.Unit", this.config.getLocale())); //$NON-NLS-1$
    }

    @Override
    public String getEventText2(ShockEvent event) {
        // The electrode type comes first and the shock type second, each translated in the
        // configured locale and separated by a comma.
        return String.format("%s, %s", //$NON-NLS-1$
                EnumTranslator.translate(event.getElectrodeType(), this.config.getLocale()),
                EnumTranslator.translate(event.getShockType(), this.config.getLocale()));
    }
}
