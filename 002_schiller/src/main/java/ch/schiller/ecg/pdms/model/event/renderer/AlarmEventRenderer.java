/*
 * Renders technical-alarm events that carry a plain string value, showing that value as the only
 * detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class AlarmEventRenderer extends AbstractEventTypeRenderer<StringEvent> {

    /**
     * Contains only TECHNICAL_ALARM. It is kept as a set so more types can be matched with the
     * same contains check.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS =
            Collections.unmodifiableCollection(EnumSet.of(
                    EEventType.TECHNICAL_ALARM
            ));

    public AlarmEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(StringEvent event) {
        // The raw string is shown untranslated, and if it is null the tooltip has no detail lines.
        return event.getValue();
    }

    @Override
    public String getEventText2(StringEvent event) {
        return null;
    }
}
