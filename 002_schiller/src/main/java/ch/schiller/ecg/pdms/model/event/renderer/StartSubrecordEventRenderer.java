/*
 * Renders START_SUBRECORD events and treats the exercise subtype specially. For those events the
 * type column shows a fixed translated exercise-step label, and text 1 shows the translated step
 * type with its index appended when the index is positive. Every other subrecord start falls back
 * to the inherited type label and carries no text. Both decisions rest on the event's runtime
 * class, not on its event type.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

public class StartSubrecordEventRenderer extends AbstractEventTypeRenderer<StartSubrecordEvent> {

    public StartSubrecordEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.START_SUBRECORD;
    }

    @Override
    public String getEventType(final StartSubrecordEvent event) {
        // The subtype check must match the one in getEventText1 so the label and the text agree
        // about which events are exercise steps.
        if (event instanceof StartExerciseSubrecordEvent) {
            return I18N.translate(StartSubrecordEventRenderer.class, "StartSubrecordEventRenderer.ExerciseStep.Text", config.getLocale());
        } else {
            return super.getEventType(event);
        }
    }

    @Override
    public String getEventText1(final StartSubrecordEvent event) {
        if (event instanceof StartExerciseSubrecordEvent) {
            final StartExerciseSubrecordEvent exerciseEvent = (StartExerciseSubrecordEvent) event;
            String eventText = EnumTranslator.translate(exerciseEvent.getStepType(), config.getLocale());
            // Only positive indices are shown: index 2 gives "<step> 2", while index 0 or a
            // negative index leaves just "<step>".
            if (exerciseEvent.getStepTypeIndex() > 0) {
                eventText = eventText + ' ' + exerciseEvent.getStepTypeIndex();
            }
            return eventText;
        } else {
            // A subrecord start that is not an exercise step has no detail text.
            return null;
        }
    }

    @Override
    public String getEventText2(StartSubrecordEvent event) {
        return null;
    }

}
