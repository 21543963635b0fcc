/*
 * Base class for event renderers that turn an event into display strings: a translated type name,
 * a time relative to the recording start, a formatted clock time and an HTML tooltip. Subclasses
 * decide which event types they accept and supply two detail texts. The tooltip combines the type,
 * the relative time and whichever detail texts are not null. Every translation uses the locale
 * from the shared config.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventRenderer;
import ch.schiller.ecg.pdms.model.ETimeScaleFormat;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public abstract class AbstractEventTypeRenderer <T extends Event> implements IEventRenderer<T> {

    /**
     * Supplies the locale for every translation made by this renderer and its subclasses.
     */
    protected final EventTypeRendererConfig config;

    public AbstractEventTypeRenderer(EventTypeRendererConfig config) {
        this.config = config;
    }

    @Override
    public String getEventType(T event) {
        return EnumTranslator.translate(event.getEventType(), config.getLocale());
    }

    @Override
    public String getRelativeTime(T event) {
        // The event timestamp counts milliseconds from the recording start, so this string does
        // not depend on the start time.
        return ETimeScaleFormat.formatMillisecondsAsDuration(event.getTimestamp());
    }

    /** Gets the absolute time of the event, relative to the recording {@link ZonedDateTime start}.
     *
     * @param recordingStartTime   The recording start time.
     * @param event                The current event.
     * @param format               The pattern for the {@link DateTimeFormatter}.
     * @return The absolute time string.   */
    @Override
    public String getAbsoluteTime(ZonedDateTime recordingStartTime, T event, String format) {
        // The pattern is compiled on every call, and an invalid pattern makes ofPattern throw
        // IllegalArgumentException.
        return ETimeScaleFormat.formatMillisecondsAsTime(
                recordingStartTime,
                event.getTimestamp(),
                DateTimeFormatter.ofPattern(format));
    }

    @Override
    public String getTooltip(T event) {
        StringBuilder toolTip = new StringBuilder();

        toolTip.append("<html>");
        toolTip.append(getEventType(event));
        toolTip.append("<BR>");
        toolTip.append(getRelativeTime(event));

        // Each detail text is requested twice, once for the check and once for the append. A null
        // text adds no line break at all, so a renderer whose second text is null gives a
        // three-part tooltip: type, time, text 1.
        if(getEventText1(event) != null){
            toolTip.append("<BR>");
            toolTip.append(getEventText1(event));
        }
        if(getEventText2(event) != null){
            toolTip.append("<BR>");
            toolTip.append(getEventText2(event));
        }

        toolTip.append("</html>");

        return toolTip.toString();
    }
}
