/*
 * Renders PACER_OPERATION_STATE events. The first line is the translated pacer operation state.
 * The second shows the pacing current in mA and the frequency in Hz, with a dash in place of
 * either value that equals -1.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.PacerOperationStateEvent;

import java.util.Collection;
import java.util.Collections;

public class PacerOperationStateEventRenderer extends AbstractEventTypeRenderer<PacerOperationStateEvent> {

    /**
     * These are all {@link EEventType}s handled by this renderer.
     */
    private static final Collection<EEventType> SUPPORTED_EVENTS = Collections.singleton(EEventType.PACER_OPERATION_STATE);

    public PacerOperationStateEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return SUPPORTED_EVENTS.contains(eventType);
    }

    @Override
    public String getEventText1(PacerOperationStateEvent event) {
        // Translated without passing the configured locale.
        return EnumTranslator.translate(event.getPacerOperationState());
    }

    @Override
    public String getEventText2(PacerOperationStateEvent event) {
        // -1 marks a value without data
        String current = "-"; //$NON-NLS-1$
        if (event.getCurrent() != -1) {
            current = String.valueOf(event.getCurrent());
        }
        // Each value is checked on its own, so one missing value does not blank the other.
        String frequency = "-"; //$NON-NLS-1$
        if (event.getFrequency() != -1) {
            frequency = String.valueOf(event.getFrequency());
        }
        // The units are fixed text, not localized; for example, current 70 and frequency -1 give
        // "70 mA - Hz".
        return String.format("%s mA %s Hz", current, frequency); //$NON-NLS-1$
    }
}
