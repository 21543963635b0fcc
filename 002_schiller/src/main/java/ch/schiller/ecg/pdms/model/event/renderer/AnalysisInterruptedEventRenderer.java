/*
 * Renders analysis-interrupted events. It shows the measured impedance, placed between a localized
 * label and a localized unit, as the only detail line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisInterruptedEvent;

public class AnalysisInterruptedEventRenderer extends AbstractEventTypeRenderer<AnalysisInterruptedEvent> {

    public AnalysisInterruptedEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ANALYSIS_INTERRUPTED;
    }

    @Override
    public String getEventText1(AnalysisInterruptedEvent event) {
        // Label, number and unit are separated by single spaces. For example, a label "Impedance",
        // an impedance formatted as "120" and a unit "Ohm" give "Impedance 120 Ohm".
        // Event.formatNumber decides how the number looks.
        return String.format("%s %s %s",
                I18N.translate(
                        AnalysisInterruptedEventRenderer.class,
                        "AnalysisInterruptedEventRenderer.Impedance.Text",
                        config.getLocale()),
                Event.formatNumber(event.getImpedance()),
                I18N.translate(
                        AnalysisInterruptedEventRenderer.class,
                        "AnalysisInterruptedEventRenderer.Impedance.Unit",
                        config.getLocale()));
    }

    @Override
    public String getEventText2(AnalysisInterruptedEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }
}
