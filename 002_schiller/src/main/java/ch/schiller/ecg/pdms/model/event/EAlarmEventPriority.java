/*
 * Lists four alarm priorities, each with a short id from 0 to 3, and converts an id back to its
 * constant.
 */
package ch.schiller.ecg.pdms.model.event;

public enum EAlarmEventPriority {
    
    Low((0)),
    Medium((1)),
    High((2)),
    LifeThreatening((3));
    
    private final short id;

    private EAlarmEventPriority(int id) {
        this.id = (short)id;
    }

    public short getId() {
        return id;
    }
    
    public static EAlarmEventPriority fromId(int id) {
        for (EAlarmEventPriority type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        // fromId(2) gives High; ids outside 0 to 3, such as 4, throw.
        throw new IllegalArgumentException("ID [" + id + "] is not a valid EAlarmEventPriority!");
    }
}
