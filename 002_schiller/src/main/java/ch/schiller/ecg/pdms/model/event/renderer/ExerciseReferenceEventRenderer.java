/*
 * Renders REFERENCE events, which describe the chosen exercise reference, as a single localized
 * text line; the second line is always null. getEventText1 uses a fixed label for the pre-test and
 * invalid reference types. For any other type it combines an ST max label with the translated J
 * point of that type.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;

/**
 * Renderer for {@link ExerciseReferenceEvent}s
 */
public class ExerciseReferenceEventRenderer extends AbstractEventTypeRenderer<ExerciseReferenceEvent> {

    public ExerciseReferenceEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.REFERENCE;
    }

    @Override
    public String getEventText1(ExerciseReferenceEvent event) {
        // A null reference type would throw here, because switching on a null enum raises
        // NullPointerException.
        switch (event.getReferenceType()) {
            case PreStressReference:
                return I18N.translate(ExerciseReferenceEventRenderer.class, "ExerciseReferenceEventRenderer.PreTest.Text", this.config.getLocale()); //$NON-NLS-1$
            case InvalidReferenceType:
                return I18N.translate(ExerciseReferenceEventRenderer.class, "ExerciseReferenceEventRenderer.InvalidReference.Text", this.config.getLocale()); //$NON-NLS-1$
            // Every remaining reference type is expected to supply a J point, which yields text in
            // the form "label @ J point".
            default:
                // The J point is translated through the overload without a locale argument, while
                // the label beside it uses the configured locale.
                return String.format("%s @ %s", //$NON-NLS-1$
                                       I18N.translate(ExerciseReferenceEventRenderer.class, "ExerciseReferenceEventRenderer.STMax.Text", this.config.getLocale()), //$NON-NLS-1$
                                       EnumTranslator.translate(event.getReferenceType().getJPoint()));
        }
    }

    @Override
    public String getEventText2(ExerciseReferenceEvent event) {
        return null; // nothing yet
    }
}
