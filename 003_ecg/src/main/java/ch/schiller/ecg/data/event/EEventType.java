package ch.schiller.ecg.data.event;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * List of all supported event types
 */
@SuppressWarnings({"DeprecatedIsStillUsed", "CommentedOutCode"})
public enum EEventType {

    // Deprecated types stay in the enum so that stored files with the old ids still resolve in
    // fromId; each newer type points back to one through its predecessor.
    @Deprecated REFERENCE_DEPRECATED((short) 0x500d, EEventTypeColors.COLOR_BLUE),

    @Deprecated VITAL_ALARM_LOW_TRIP_ON_DEPRECATED((short) 0x5102, EEventTypeColors.COLOR_RED),

    @Deprecated VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED((short) 0x5103),

    @Deprecated VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED((short) 0x5104),

    @Deprecated VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED((short) 0x5105, EEventTypeColors.COLOR_RED),

    @Deprecated VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED((short) 0x5106),

    @Deprecated VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED((short) 0x5107),

    @Deprecated TECHNICAL_ALARM_DEPRECATED((short) 0x5108, EEventTypeColors.COLOR_RED),

    @Deprecated DEVICE_INFOS_DEPRECATED((short) 0x520a),

    @Deprecated THRESHOLD_OVERFLOW_DEPRECATED((short) 0x5225),

    @Deprecated MOTION_DEPRECATED((short) 0x5228),

    @Deprecated ELECTRODES_CONNECTOR_DEPRECATED((short) 0x5216),

    @Deprecated CC_DEPRECATED((short) 0x5241),

    @Deprecated ECG_ELECTRODE_SWITCH_DEPRECATED((short) 0x5249),

    UNKNOWN((short) -1, EEventTypeColors.COLOR_GREY),

    /**
     * Event type to be used for custom events (using the defined range 0x7000 - 0x7fff)
     */
    CUSTOM((short) -1),

    /**
     * Signals that following beats are to be used for the AVG beat for the average report
     */
    CALCULATE_MEASUREMENTS((short) 0x5003),

    /**
     * Signals the end of reinterpretation
     */
    REINTERPRETATION((short) 0x5004),

    /**
     * Information of previous external device type for ECG samples <br>2 bytes data: first = eDeviceTypes, second = eLeadSystems.
     */
    EXTERNAL_DEVICETYPE((short) 0x5005),

    /**
     * Start of a (sub) record
     */
    START_RECORD((short) 0x5006),

    /**
     * End of a (sub) record
     */
    END_RECORD((short) 0x5007),

    /**
     * Start of a sub record
     */
    START_SUBRECORD((short) 0x5008, EEventTypeColors.COLOR_BLUE),

    /**
     * End of a sub record
     */
    END_SUBRECORD((short) 0x5009),

    /**
     * Displayed Leadorder, using eLeadSystems e.g. for export
     */
    DISPLAYED_LEADORDER((short) 0x500a),

    /**
     * Displayed filter <br>2 bytes data: first = displayed HF filter in Hz, second = displayed LF filter in mHz - 500 -> 0,5Hz
     */
    DISPLAYED_FILTER((short) 0x500b),

    /**
     * Reference e.g. T3
     */
    REFERENCE((short) 0x500c, EEventTypeColors.COLOR_BLUE, REFERENCE_DEPRECATED),

    /**
     * Audit
     */
    AUDIT((short) 0x500e),

    /**
     * Manual measurements.
     */
    MANUAL((short) 0x500f, EEventTypeColors.COLOR_GREEN),

    /**
     * Configuration of the pacer device. 4 bytes data: first, high byte = eDeviceTypes External device type, low byte eExternLeadSystemTypes External lead system. Second = how much thirds are available, third = mode,fourth = eSyncTypes
     */
    PACEMAKER_CONFIG((short) 0x50e1),

    /**
     * Configuration of the timing for the exercise report.
     * 2 bytes data: first duration of phase 1,
     * second duration of phase 2
     */
    EXERCISE_RECORD_CONFIG((short) 0x50e3),

    /**
     * Configuration of the timing for SA recording.
     * first count of active beats,
     * second count of inactive beats
     */
    SA_RECORD_CONFIG((short) 0x50e5),

    /**
     * Configuration of the rescue record start and end event
     */
    RESCUE_RECORD_CONFIG((short) 0x50e6),

    /**
     * Configuration of the spirometry record start and end events
     */
    SPIROMETRY_RECORD_CONFIG((short) 0x50e7),

    /**
     * Manual non invasive blood pressure measurement.
     */
    MANUAL_NIBP((short) 0x5100, EEventTypeColors.COLOR_GREEN),

    /**
     * Storing non invasive blood pressure measurements from a connected device in an ECG record.
     * <br> 7 bytes data: 2 byte systolic value, 2 byte diastolic value, 2 byte map value, 1 byte deviceType (mcp, hs bgm)
     */
    DEVICE_NIBP((short) 0x5101, EEventTypeColors.COLOR_GREEN),

    /**
     * The low alarm for the specified vital, forming an alarm window
     */
    VITAL_ALARM_LOW_TRIP_ON((short) 0x5122, EEventTypeColors.COLOR_RED,
            VITAL_ALARM_LOW_TRIP_ON_DEPRECATED),

    /**
     * Alarm off
     */
    VITAL_ALARM_LOW_TRIP_OFF((short) 0x5123, VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED),

    /**
     * The lowest value since alarm start
     */
    VITAL_ALARM_LOW_TRIP_MIN((short) 0x5124, VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED),

    /**
     * The high alarm for the specified vital, forming an alarm window.
     */
    VITAL_ALARM_HIGH_TRIP_ON((short) 0x5125, EEventTypeColors.COLOR_RED,
            VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED),

    /**
     * Alarm off
     */
    VITAL_ALARM_HIGH_TRIP_OFF((short) 0x5126, VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED),

    /**
     * The highest value since alarm start
     */
    VITAL_ALARM_HIGH_TRIP_MAX((short) 0x5127, VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED),

    /**
     * Technical alarm
     */
    TECHNICAL_ALARM((short) 0x5128, EEventTypeColors.COLOR_RED,
            TECHNICAL_ALARM_DEPRECATED),

    /**
     * Start of arrhythmia
     */
    ARRHYTHMIA((short) 0x5109, EEventTypeColors.COLOR_RED),

    /**
     * Symptom
     */
    SYMPTOM((short) 0x510a, EEventTypeColors.COLOR_GOLD),

    /**
     * Borg(1-10) or Borg (6-20) <br>4 bytes data: Byte 0-1 value, byte 2 active scale (0->change of scale), byte 3 completed stage.
     */
    BORG((short) 0x510b, EEventTypeColors.COLOR_GOLD),

    /**
     * Abort criteria TM
     */
    ABORT_CRITERIA((short) 0x510c),

    /**
     * Lactate
     */
    LACTATE((short) 0x510d, EEventTypeColors.COLOR_GREEN),

    /**
     * Spirometry calibration
     */
    CALIBRATION((short) 0x5110),

    /**
     * Spirometry quality grade
     */
    SPIROMETRY_QUALITY_GRADE((short) 0x5111),

    /**
     * Spirometry guideline
     */
    SPIROMETRY_GUIDELINE((short) 0x5112),

    /**
     * Smoking
     */
    SMOKING((short) 0x5120),

    /**
     * Indicates ecg system stand-by with pacer.
     */
    PACER_OPERATION_STATE((short) 0x5130),

    /**
     * Device off
     */
    DEVICE_OFF((short) 0x5200),

    /**
     * Device on
     */
    DEVICE_ON((short) 0x5201),

    /**
     * Battery low device will be switch off soon
     */
    BATTERY_LOW((short) 0x5202),

    /**
     * Battery test is finalized
     */
    BATTERY_TEST((short) 0x5203),

    /**
     * For extended impedance measuring, only for internal testing
     */
    ADDITIONAL_PARAMETER((short) 0x5204),

    /**
     * Card insertion
     */
    CARD_INSERTION((short) 0x5207),

    /**
     * Operating mode <br>2 bytes: first Byte 0 -> unknown mode Byte 1 -> Transfer/ICM mode Byte 2 -> storage mode , second Byte 0 -> sensor in shipping mode Byte 1 -> no sensors connected Byte 2 -> either CC or IS <br> Byte 3 -> either extern IHE or Temp Sensor
     */
    OPERATING_MODE((short) 0x5208),

    /**
     * Something unexpected happened. For internal supplier data
     */
    CRITICAL_ERROR((short) 0x5209),

    /**
     * Device Infos
     */
    DEVICE_INFOS((short) 0x520b, DEVICE_INFOS_DEPRECATED),

    /**
     * Charge
     */
    CHARGE((short) 0x5212),

    /**
     * The patient is defibrillated
     */
    SHOCK((short) 0x5213, EEventTypeColors.COLOR_RED),

    /**
     * Security discharge
     */
    SECURITY_DISCHARGE((short) 0x5214, EEventTypeColors.COLOR_RED),

    /**
     * Defibrillator test
     */
    DEFIBRILLATOR_TEST((short) 0x5215),

    /**
     * Asystole
     */
    ASYSTOLE((short) 0x5226, EEventTypeColors.COLOR_BLUE),

    /**
     * VF or VT
     */
    VF_VT((short) 0x5227, EEventTypeColors.COLOR_BLUE),

    /**
     * Alarm rejected.
     */
    ALARM_REJECTED((short) 0x5229),

    /**
     * Alarm disabled.
     */
    ALARM_DISABLED((short) 0x522a),

    /**
     * Apnea.
     */
    APNEA((short) 0x522b),

    /**
     * Threshold Overflow
     */
    THRESHOLD_OVERFLOW((short) 0x522c, THRESHOLD_OVERFLOW_DEPRECATED),

    /**
     * Impedance
     */
    IMPEDANCE((short) 0x522d),

    /**
     * Analysis recommended.
     */
    ANALYSIS_RECOMMENDED((short) 0x5236, EEventTypeColors.COLOR_BLUE),

    /**
     * Analysis result.
     */
    ANALYSIS_RESULT((short) 0x5237, EEventTypeColors.COLOR_BLUE),

    /**
     * Analysis button
     */
    ANALYSIS_BUTTON((short) 0x5238, EEventTypeColors.COLOR_BLUE),

    /**
     * Motion.
     */
    MOTION((short) 0x5240, MOTION_DEPRECATED),

    /**
     * Analysis start.
     */
    ANALYSIS_START((short) 0x5242, EEventTypeColors.COLOR_BLUE),

    /**
     * Analysis interrupted.
     */
    ANALYSIS_INTERRUPTED((short) 0x5243, EEventTypeColors.COLOR_BLUE),

    /**
     * Shock cancelled.
     */
    SHOCK_CANCELED((short) 0x5244, EEventTypeColors.COLOR_RED),

    /**
     * ECG lead switch.
     */
    ECG_LEAD_SWITCH((short) 0x5248),

    /**
     * Compression start
     */
    START_CC((short) 0x52a0, EEventTypeColors.COLOR_GOLD),

    /**
     * Compression end
     */
    END_CC((short) 0x52a1, EEventTypeColors.COLOR_GOLD),

    /**
     * Electrode Failure start
     */
    ELECTRODES_FAILURE_START((short) 0x52a2),

    /**
     * Electrode Failure end
     */
    ELECTRODES_FAILURE_END((short) 0x52a3),

    /**
     * Analysis end.
     */
    ANALYSIS_END((short) 0x52a4, EEventTypeColors.COLOR_BLUE),

    /**
     * charge end
     */
    CHARGE_END((short) 0x52a5),

    /**
     * Resuscitation start
     */
    RESUSCITATION_START((short) 0x52a6, EEventTypeColors.COLOR_GREEN),

    /**
     * Resuscitation end
     */
    RESUSCITATION_END((short) 0x52a7, EEventTypeColors.COLOR_GREEN),

    /**
     * Messages from an LSEM - 2 bytes: swapped FEM ID , byte with internal message ID
     */
    AED_MESSAGE((short) 0x52b0),

    /**
     * Messages from an DEFI - 2 bytes: swapped FEM ID , byte with internal message ID
     */
    DEFI_MESSAGE((short) 0x52b1),

    /**
     * Messages from an DSP - 2 bytes: swapped FEM ID , byte with internal message ID
     */
    DSP_MESSAGE((short) 0x52b2),

    // FEM specific events
    /**
     * Compression
     */
    CC((short) 0x5301, EEventTypeColors.COLOR_GOLD),

    /**
     * Shock info
     */
    SHOCK_INFO((short) 0x5302),

    /**
     * defibrillator electrode plugged in
     */
    DEFI_ELECTRODE_CONNECTED((short) 0x5303),

    /**
     * defibrillator electrode unplugged
     */
    DEFI_ELECTRODE_DISCONNECTED((short) 0x5304),

    /**
     * start of compression feedback
     */
    START_CC_FEEDBACK((short) 0x5305),

    /**
     * end of compression feedback
     */
    END_CC_FEEDBACK((short) 0x5306),

    /**
     * start of impedance measurement while compression
     */
    START_CC_IMPEDANCE((short) 0x5307),

    /**
     * end of impedance measurement while compression
     */
    END_CC_IMPEDANCE((short) 0x5308);

    // Same custom range as checked in the CustomEvent constructor; both must change together.
    private static final short CUSTOM_MIN_ID_RANGE = 0x7000;
    private static final short CUSTOM_MAX_ID_RANGE = 0x7FFF;

    private final short id;
    private final Optional<EEventType> predecessor;
    private Integer color;

    // No color given leaves color null; getEventColor then reports grey.
    EEventType(short id) {
        this(id, (Integer) null, null);
    }

    EEventType(short id, int color) {
        this(id, Integer.valueOf(color), null);
    }

    EEventType(short id, EEventType predecessor) {
        this(id, null, predecessor);
    }

    // The boxed Integer overload lets color stay null, which marks "no own color"; a null
    // predecessor becomes an empty Optional.
    EEventType(short id, Integer color, EEventType predecessor) {
        this.id = id;
        this.color = color;
        this.predecessor = Optional.ofNullable(predecessor);
    }

    public short getId() {
        return id;
    }

    public Optional<EEventType> getPredecessor() {
        return predecessor;
    }

    public int getEventColor() {
        return color == null ? EEventTypeColors.COLOR_GREY : color;
    }

    // Never returns null: ids in 0x7000..0x7FFF map to CUSTOM and any other unmatched id maps to
    // UNKNOWN.
    @Nonnull
    public static EEventType fromId(final short id) {
        if (id >= CUSTOM_MIN_ID_RANGE && id <= CUSTOM_MAX_ID_RANGE) {
            return CUSTOM;
        } else {
            // Linear scan of all values on each call; the first constant with the id wins, so ids
            // must stay unique among the listed types.
            for (EEventType eventType : values()) {
                if (eventType.getId() == id) {
                    return eventType;
                }
            }
            return UNKNOWN;
        }
    }
}
