/*
 * Renders vital-sign alarm events for six low- and high-limit trip types with one renderer. Text 1
 * passes the event's note through unchanged. Text 2 joins a translated priority label with the
 * translated priority enum.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.VitalAlarmEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class VitalAlarmEventRenderer extends AbstractEventTypeRenderer<VitalAlarmEvent> {

    /**
     * The set is wrapped unmodifiable, so the shared static lookup cannot be altered through this
     * Collection reference. Any type outside these six, including null, is rejected.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS = Collections.unmodifiableCollection(EnumSet.of(
            EEventType.VITAL_ALARM_LOW_TRIP_ON,
            EEventType.VITAL_ALARM_LOW_TRIP_OFF,
            EEventType.VITAL_ALARM_LOW_TRIP_MIN,
            EEventType.VITAL_ALARM_HIGH_TRIP_ON,
            EEventType.VITAL_ALARM_HIGH_TRIP_OFF,
            EEventType.VITAL_ALARM_HIGH_TRIP_MAX));

    public VitalAlarmEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(VitalAlarmEvent event) {
        // The note is returned as stored, with no translation applied here.
        return event.getNote();
    }

    @Override
    public String getEventText2(final VitalAlarmEvent event) {
        // A single space joins label and value, giving "<priority label> <translated priority>".
        return String.format("%s %s",
                I18N.translate(VitalAlarmEventRenderer.class, "AlarmEventRenderer.Priority.Text", config.getLocale()),
                EnumTranslator.translate(event.getPriority(), config.getLocale()));
    }
}
