/*
 * Dispatches every rendering call for an Event to one type-specific renderer, chosen by the
 * event's EEventType. The constructor fills an ordered list once. findRenderer walks that list and
 * returns the first renderer whose supportsEventType accepts the type, so earlier entries shadow
 * later ones for any type both accept. Each IEventRenderer method looks the renderer up again
 * through findRenderer on every call, with no caching. An event type that no registered renderer
 * supports raises IllegalArgumentException.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventRenderer;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Special renderer implementation that distributes all rendering activities to one of the specific {@link IEventRenderer}s.
 * <br/>
 * <strong>ATTENTION:</strong><br/>
 * Recognize the order in the constructor. When changing this, handlers might be applied although they shouldn't!
 */
public class EventRenderer implements IEventRenderer<Event> {

    /**
     * Registered renderers in priority order; this list is filled only by the constructor and
     * addDeprecatedRenderers and is not changed afterwards in this class.
     */
    private final List<IEventRenderer<? extends Event>> renderers = new ArrayList<>();

    public EventRenderer(EventTypeRendererConfig config) {
        // Note: the first renderer supporting the event type is used, so the order is crucial !!!
        this.renderers.add(new AdditionalParameterEventRenderer(config));
        this.renderers.add(new AlarmDisabledEventRenderer(config));
        this.renderers.add(new AlarmEventRenderer(config));
        this.renderers.add(new AlarmRejectedEventRenderer(config));
        this.renderers.add(new AnalysisInterruptedEventRenderer(config));
        this.renderers.add(new AnalysisResultRenderer(config));
        this.renderers.add(new ApneaEventRenderer(config));
        this.renderers.add(new ArrythmiaEventRenderer(config));
        this.renderers.add(new AsystoleEventRenderer(config));
        this.renderers.add(new AuditEventRenderer(config));
        this.renderers.add(new BatteryTestEventRenderer(config));
        this.renderers.add(new BorgEventRenderer(config));
        this.renderers.add(new ChargeEventRenderer(config));
        this.renderers.add(new EcgLeadSwitchEventRenderer(config));
        this.renderers.add(new EndCCEventRenderer(config));
        this.renderers.add(new EndCCFeedbackEventRenderer(config));
        this.renderers.add(new EndCCImpedanceEventRenderer(config));
        this.renderers.add(new ErrorEventRenderer(config));
        this.renderers.add(new ExerciseReferenceEventRenderer(config));
        this.renderers.add(new ImpedanceEventRenderer(config));
        this.renderers.add(new LactateEventRenderer(config));
        this.renderers.add(new ManualEventRenderer(config));
        this.renderers.add(new MarkerEventRenderer(config));
        this.renderers.add(new MotionEventRenderer(config));
        this.renderers.add(new NibpEventRenderer(config));
        this.renderers.add(new SecurityDischargeEventRenderer(config));
        this.renderers.add(new ShockCanceledEventRenderer(config));
        this.renderers.add(new ShockEventRenderer(config));
        this.renderers.add(new ShockInfoEventRenderer(config));
        this.renderers.add(new DefiElectrodeConnectedEventRenderer(config));
        this.renderers.add(new CCEventRenderer(config));
        this.renderers.add(new StartCCEventRenderer(config));
        this.renderers.add(new StartSubrecordEventRenderer(config));
        this.renderers.add(new SymptomEventRenderer(config));
        this.renderers.add(new ThresholdOverflowEventRenderer(config));
        this.renderers.add(new VFVTEventRenderer(config));
        this.renderers.add(new VitalAlarmEventRenderer(config));
        this.renderers.add(new PacerOperationStateEventRenderer(config));
        this.renderers.add(new OperatingModeEventRenderer(config));
        this.renderers.add(new UnknownEventRenderer(config));
        // Deprecated renderers are appended last, so they are consulted only for types that none
        // of the renderers above accept.
        addDeprecatedRenderers(config);
    }

    /**
     * Appends the renderers kept for older event types; it runs at the end of the constructor, so
     * these rank below every renderer added before them.
     */
    private void addDeprecatedRenderers(EventTypeRendererConfig config) {
        this.renderers.add(new AlarmDeprecatedEventRenderer(config));
    }

    @Override
    public String getEventType(Event event) {
        // Each delegating method resolves the renderer anew for the event, so a type with no
        // renderer throws from findRenderer before any text is produced.
        return findRenderer(event).getEventType(event);
    }

    @Override
    public String getRelativeTime(Event event) {
        return findRenderer(event).getRelativeTime(event);
    }

    @Override
    public String getAbsoluteTime(ZonedDateTime recordingStartTime, Event event, String format) {
        return findRenderer(event).getAbsoluteTime(recordingStartTime, event, format);
    }

    @Override
    public String getEventText1(Event event) {
        return findRenderer(event).getEventText1(event);
    }

    @Override
    public String getEventText2(Event event) {
        return findRenderer(event).getEventText2(event);
    }

    @Override
    public String getTooltip(Event event) {
        return findRenderer(event).getTooltip(event);
    }

    /**
     * Searches for the {@link IEventRenderer} implementation that knows how to handle this {@link Event}.
     *
     * @param event the {@link Event} to render
     * @return the corresponding {@link IEventRenderer}
     */
    public IEventRenderer<Event> findRenderer(@Nonnull Event event) {
        // Linear scan in registration order where the first match wins: if two renderers both
        // accepted a type, the one added earlier in the constructor would be returned and the
        // later one never used.
        for (IEventRenderer<? extends Event> renderer : this.renderers) {
            if (renderer.supportsEventType(event.getEventType())) {
                // The cast holds only as long as each renderer's supportsEventType accepts only
                // types whose events belong to its generic parameter; a mismatch would show up as
                // a ClassCastException inside the delegate.
                @SuppressWarnings("unchecked") // it's ok since this check is related to the types we've created the renderers for
                IEventRenderer<Event> rendererImpl = (IEventRenderer<Event>) renderer;
                return rendererImpl;
            }
        }
        // Reached when no renderer accepts the type; the message names the type to aid diagnosis.
        throw new IllegalArgumentException("No renderer implementation for event type " + event.getEventType());
    }

    @Override
    public boolean supportsEventType(EEventType eventType) {
        // Reports support for every type so this dispatcher can be used wherever an IEventRenderer
        // is expected; whether a renderer exists is decided only in findRenderer, which may still
        // throw.
        return true;
    }
}
