/*
 * Maps each MS-12 protocol message type to its one-byte id and resolves received ids back to a
 * type. A static table with 256 entries, indexed by the unsigned id, gives fromId a direct lookup.
 * The static initializer fills the table after all constants exist. Every id in the list is
 * distinct, so each constant can be found.
 */
package ch.schiller.ecg.device.ms12.internal;

import java.util.NoSuchElementException;

public enum EMS12MsgType {

    // PC to MS-12
    StartSend((byte) 0x76),
    StopSend((byte) 0x19),
    PMProtectionOn((byte) 0x71),
    PMProtectionOff((byte) 0x72),
    SendMS12Info((byte) 0x77),
    // MS-12 to PC
    RecorderSN((byte) 0x30),
    RecorderType((byte) 0x31),
    SendRate((byte) 0x34),
    // Both directions
    WakeUp((byte) 0x74),
    EcgReset((byte) 0x73),
    ShowLabel((byte) 0x75),
    Battery((byte) 0x1F),
    // PC to MS-12 settings
    HRVEnable((byte) 0x80),
    FilterOrder((byte) 0x39),
    LeadOffsetSensitivity((byte) 0x81),
    AnalysisChannel((byte) 0x83),
    PMDetection((byte) 0x82),
    PMSensitivity((byte) 0x84),
    PMProtectionTime((byte) 0x85),
    PMHideSamples((byte) 0x86),
    License((byte) 0x78),
    Baudrate((byte) 0x7F),
    RSensititivy((byte) 0x87),
    RSlopeSensitivity((byte) 0x88),
    // MS-12 to PC
    ButtonPressed((byte) 0x32),
    ResetSettings((byte) 0x35),
    // ECG data
    Leads((byte) 0x0F),
    LeadsOffset((byte) 0x10),
    Cable((byte) 0x1E),
    // PM data
    PMProtection((byte) 0x70),
    // ECG Signal N
    ECG1((byte) 0x14),
    ECG2((byte) 0x15),
    ECG3((byte) 0x16),
    ECG4((byte) 0x41),
    ECG5((byte) 0x42),
    ECG6((byte) 0x43),
    ECG7((byte) 0x44),
    ECG8((byte) 0x45),
    ECG9((byte) 0x46),
    // 0x51-0x59  // PM Signal N (positive peaks)
    PMP1((byte) 0x51),
    PMP2((byte) 0x52),
    PMP3((byte) 0x53),
    PMP4((byte) 0x54),
    PMP5((byte) 0x55),
    PMP6((byte) 0x56),
    PMP7((byte) 0x57),
    PMP8((byte) 0x58),
    PMP9((byte) 0x59),
    // 0x61-0x69  // PM Signal N (negative peaks)
    PMN1((byte) 0x61),
    PMN2((byte) 0x62),
    PMN3((byte) 0x63),
    PMN4((byte) 0x64),
    PMN5((byte) 0x65),
    PMN6((byte) 0x66),
    PMN7((byte) 0x67),
    PMN8((byte) 0x68),
    PMN9((byte) 0x69),
    // MS-12 to PC
    CalibrationInfo((byte) 0x33),
    RecorderInfo((byte) 0x36),
    SettingsInfo((byte) 0x37),
    AnalysisInfo((byte) 0x38),
    Scount((byte) 0x22),
    // heart rate variability PP interval
    // (time interval between successive pulse peaks [ms])
    PP((byte) 0x12),
    // NP interval
    NP((byte) 0x13),
    // Acknowledge
    ACK((byte) 0xFF);

    /**
     * Entries for unused ids stay null, and fromId turns them into an exception.
     */
    private static final EMS12MsgType[] LOOKUP = new EMS12MsgType[256];

    static {
        for (final EMS12MsgType e : values()) {
            // Masking turns negative bytes into valid indexes: ACK's (byte) 0xFF is -1, and -1 &
            // 0xFF gives 255.
            LOOKUP[e.getId() & 0xFF] = e;
        }
    }

    private final byte id;

    private EMS12MsgType(final byte id) {
        this.id = id;
    }

    public byte getId() {
        return this.id;
    }

    public static EMS12MsgType fromId(final byte id) {
        // The same mask as in the initializer, so any byte value indexes inside the table.
        final EMS12MsgType type = LOOKUP[id & 0xFF];
        if (type == null) {
            // The hex text comes from the sign-extended int, so ids of 0x80 and above print with a
            // leading ffffff.
            throw new NoSuchElementException("No MS-12 blue message with id 0x" + Integer.toHexString(id));
        }
        return type;
    }
}
