/*
 * Renders SHOCK_INFO events into table text, taking the locale for every translation from the
 * config handed to the superclass. The type column appends the shock index to the inherited label.
 * Text 1 puts the delivered energy, the selected energy in parentheses and the current together,
 * each with a translated unit. Text 2 is the translated shock type.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.ShockInfoEvent;

public class ShockInfoEventRenderer extends AbstractEventTypeRenderer<ShockInfoEvent> {

    public ShockInfoEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public String getEventType(ShockInfoEvent event) {
        // One space separates the inherited label from the formatted index, so a third shock reads
        // as "<label> <formatted 3>".
        return String.format("%s %s",
                super.getEventType(event),
                Event.formatNumber(event.getShockIndex()));
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.SHOCK_INFO;
    }

    @Override
    public String getEventText1(ShockInfoEvent event) {
        // The same energy unit key serves both energies, so energy 150, selected 200 and current
        // 30 yield "150<E> (200<E>), 30<C>", where <E> and <C> are the translated units.
        return String.format("%s%s (%s%s), %s%s",
                Event.formatNumber(event.getEnergy()),
                I18N.translate(ShockInfoEventRenderer.class, "ShockInfoEventRenderer.Energy.Unit", config.getLocale()),
                Event.formatNumber(event.getSelectedEnergy()),
                I18N.translate(ShockInfoEventRenderer.class, "ShockInfoEventRenderer.Energy.Unit", config.getLocale()),
                Event.formatNumber(event.getCurrent()),
                I18N.translate(ShockInfoEventRenderer.class, "ShockInfoEventRenderer.Current.Unit", config.getLocale()));
    }

    @Override
    public String getEventText2(ShockInfoEvent event) {
        return EnumTranslator.translate(event.getShockType(), config.getLocale());
    }
}
