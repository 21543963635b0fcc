/*
 * Lists the arrhythmia kinds with short ids 0 to 16 and maps an id back to its constant by a
 * linear search over values().
 */
package ch.schiller.ecg.pdms.model.event;

public enum EArrhythmia {
 
    Undefined                       ((short) 0),
    None                            ((short) 1),
    Supraventricular_Extrasystole   ((short) 2),
    Supraventricular_Couplet        ((short) 3),
    Supraventricular_Tripplet       ((short) 4),
    Multiple_Supraventricular_Extrasystoles((short)5),
    Ventricular_Extrasystole        ((short) 6),
    Ventricular_Couplet             ((short) 7),
    Ventricular_Tripplet            ((short) 8),
    Multiple_Ventricular_Extrasystoles((short)9),
    Supraventricular_Tachycardia    ((short) 10),
    Ventricular_Tachycardia         ((short) 11),
    Bigeminy                        ((short) 12),
    Trigeminy                       ((short) 13),
    Ventricular_Fibrillation        ((short) 14),
    Ventricular_Flutter             ((short) 15),
    Asystole                        ((short) 16);

    private final short id;

    private EArrhythmia(short id) {
        this.id = id;
    }

    public short getId() {
        return id;
    }

    /**
     * Unlike EAlarmEventPriority.fromId, an unmatched id never throws: it falls back to Undefined,
     * the id-0 constant, so fromId(0) and fromId(-1) both give Undefined and callers cannot tell
     * them apart.
     */
    public static EArrhythmia fromId(short id) {
        for (EArrhythmia type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return Undefined;
    }
}
