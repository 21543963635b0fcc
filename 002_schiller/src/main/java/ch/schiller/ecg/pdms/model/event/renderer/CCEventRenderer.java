/*
 * Renders chest-compression events. The first detail line shows compression rate and depth, each
 * with a localized label and unit. The second shows the translated recoil, or a dash when recoil
 * is undefined.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.CCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCRecoil;

public class CCEventRenderer extends AbstractEventTypeRenderer<CCEvent> {

    public CCEventRenderer(EventTypeRendererConfig config) {
        super(config);
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        return eventType == EEventType.CC;
    }

    @Override
    public String getEventText1(CCEvent event) {
        // Each value is written as label, space, number and unit with no space before the unit,
        // and the two measures are separated by ", ". For example, "Rate 110/min, Depth 5cm".
        return String.format("%s %s%s, %s %s%s",
                I18N.translate(CCEventRenderer.class, "CCEventRenderer.CompressionRate.Text", config.getLocale()),
                Event.formatNumber(event.getCompressionRate()),
                I18N.translate(CCEventRenderer.class, "CCEventRenderer.CompressionRate.Unit", config.getLocale()),
                I18N.translate(CCEventRenderer.class, "CCEventRenderer.CompressionDepth.Text", config.getLocale()),
                Event.formatNumber(event.getCompressionDepth()),
                I18N.translate(CCEventRenderer.class, "CCEventRenderer.CompressionDepth.Unit", config.getLocale()));
    }

    @Override
    public String getEventText2(CCEvent event) {
        String recoil = "-";
        // An Undefined recoil skips translation and shows "-" instead, so the second line is never
        // null and always appears.
        if(event.getRecoil() != ECCRecoil.Undefined) {
            recoil = EnumTranslator.translate(event.getRecoil(), config.getLocale());
        }
        // For example, label "Recoil" with the default gives "Recoil: -".
        return String.format("%s: %s",
                I18N.translate(CCEventRenderer.class, "CCEventRenderer.Recoil", config.getLocale()),
                recoil);
    }
}
