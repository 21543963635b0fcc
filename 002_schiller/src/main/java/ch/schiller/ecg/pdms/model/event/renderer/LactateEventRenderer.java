/*
 * Renders LACTATE events as one line holding the converted lactate value, rounded to one decimal
 * place, with the localized millimol-per-liter acronym; the second line is always null.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.LactateEvent;

import java.math.RoundingMode;

public class LactateEventRenderer extends AbstractEventTypeRenderer<LactateEvent> {

    private static final String INVALID_VALUE_STRING = "--"; //$NON-NLS-1$

    public LactateEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public String getEventText1(LactateEvent event) {
        // The check tests the raw measurement, while the text uses the converted value; only
        // exactly -1 produces the placeholder.
        if (event.getLactateMeasurement() == -1) {
            return INVALID_VALUE_STRING;
        }
        // setScale(1, HALF_UP) rounds halves upward in magnitude, so 2.45 becomes 2.5 and 2.44
        // becomes 2.4, and toPlainString avoids exponent notation.
        return String.format("%s %s",  //$NON-NLS-1$
                event.getConvertedLactateMeasurement().setScale(1, RoundingMode.HALF_UP).toPlainString(),
                EUnit.MillimolPerLiter.getAcronym(this.config.getLocale()));
    }

    @Override
    public String getEventText2(LactateEvent event) {
        return null;
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType== EEventType.LACTATE;
    }
}
