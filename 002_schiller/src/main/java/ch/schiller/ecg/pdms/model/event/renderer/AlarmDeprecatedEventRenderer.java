/*
 * Renders the deprecated alarm event types. The first detail line is the event's free-text note.
 * The second is a localized priority label followed by the translated priority.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.AlarmDeprecatedEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

@SuppressWarnings("deprecation")
@Deprecated
public class AlarmDeprecatedEventRenderer extends AbstractEventTypeRenderer<AlarmDeprecatedEvent> {

    /**
     * Holds all seven deprecated vital and technical alarm types. The set is wrapped as
     * unmodifiable so the static collection cannot be changed through this reference.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS =
            Collections.unmodifiableCollection(EnumSet.of(
                    EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED,
                    EEventType.VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED,
                    EEventType.VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED,
                    EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED,
                    EEventType.VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED,
                    EEventType.VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED,
                    EEventType.TECHNICAL_ALARM_DEPRECATED
            ));

    public AlarmDeprecatedEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(AlarmDeprecatedEvent event) {
        // The note is passed through untranslated, and if it is null the tooltip drops this line.
        return event.getNote();
    }

    @Override
    public String getEventText2(AlarmDeprecatedEvent event) {
        // Joins the label and the priority with a single space. For example, a label "Priority"
        // and a priority translated as "High" give "Priority High".
        return String.format("%s %s",
                I18N.translate(AlarmDeprecatedEventRenderer.class, "AlarmEventRenderer.Priority.Text", config.getLocale()),
                EnumTranslator.translate(event.getPriority(), config.getLocale()));
    }
}
