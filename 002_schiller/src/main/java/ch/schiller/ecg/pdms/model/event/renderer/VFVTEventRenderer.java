/*
 * Renders VF_VT events as a translated heart-rate label, the heart-rate value and a translated
 * unit, and puts a dash in place of the value when no heart rate was reported.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.VFVTEvent;

public class VFVTEventRenderer extends AbstractEventTypeRenderer<VFVTEvent> {

    public VFVTEventRenderer(EventTypeRendererConfig tableModel) {
        super(tableModel);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.VF_VT;
    }

    @Override
    public String getEventText1(VFVTEvent event) {
        // The dash stays when the sentinel is seen. A rate of 32767 gives "<label> -<unit>", and a
        // rate of 120 gives "<label> <formatted 120><unit>".
        String hr = "-";
        // 32767 means no heart rate available
        if (event.getHeartrate() != 32767) {
            hr = Event.formatNumber(event.getHeartrate());
        }
        return String.format("%s %s%s",
                I18N.translate(VFVTEventRenderer.class, "VF_VTEventRenderer.HeartRate.Text", config.getLocale()),
                hr,
                I18N.translate(VFVTEventRenderer.class, "VF_VTEventRenderer.HeartRate.Unit", config.getLocale()));
    }

    @Override
    public String getEventText2(VFVTEvent event) {
        return null;
    }

}
