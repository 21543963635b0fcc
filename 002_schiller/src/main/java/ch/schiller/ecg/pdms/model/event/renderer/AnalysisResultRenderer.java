/*
 * Renders analysis-result events by showing the translated analysis result as the only detail
 * line.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisResultEvent;

public class AnalysisResultRenderer extends AbstractEventTypeRenderer<AnalysisResultEvent> {

    public AnalysisResultRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.ANALYSIS_RESULT;
    }

    @Override
    public String getEventText1(AnalysisResultEvent event) {
        return EnumTranslator.translate(event.getAnalysisResult(), config.getLocale());
    }

    @Override
    public String getEventText2(AnalysisResultEvent event) {
        // Always returns null, so the tooltip has no second detail line.
        return null;
    }

}
