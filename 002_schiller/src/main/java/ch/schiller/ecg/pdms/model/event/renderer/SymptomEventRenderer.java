/*
 * Renders SYMPTOM events as the translated symptom type, then a colon, then the intensity level
 * with a translated percentage unit, and gives no second text.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.SymptomEvent;

public class SymptomEventRenderer extends AbstractEventTypeRenderer<SymptomEvent> {

    public SymptomEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.SYMPTOM;
    }

    @Override
    public String getEventText1(SymptomEvent event) {
        // An intensity of 70 reads "<symptom>: 70<unit>". The level is appended as a raw number,
        // without formatNumber, and the resource key must match the bundle exactly as written.
        return EnumTranslator.translate(event.getSymptomType(), config.getLocale()) + ": " + event.getLevelOfIntensity() + I18N.translate(SymptomEventRenderer.class, "SymtomEventRenderer.Percentage.Unit", config.getLocale());
    }

    @Override
    public String getEventText2(SymptomEvent event) {
        return null;
    }

}
