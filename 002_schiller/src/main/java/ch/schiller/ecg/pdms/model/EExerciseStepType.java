/*
 * Exercise step types with short ids from 0 to 6. fromId scans the constants for an equal id and
 * returns InvalidStepType otherwise, e.g. 4 gives WarmUp and 7 gives InvalidStepType.
 */
package ch.schiller.ecg.pdms.model;

public enum EExerciseStepType {
    InvalidStepType((short) 0),
    Supine((short) 1),
    Sitting((short) 2),
    Standing((short) 3),
    WarmUp((short) 4),
    Work((short) 5),
    Recover((short) 6);

    private final short id;

    EExerciseStepType(int id) {
        this.id = (short)id;
    }

    public short getId() {
        return this.id;
    }

    public static EExerciseStepType fromId(short id)
    {
        for (final EExerciseStepType type : EExerciseStepType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return InvalidStepType;
    }
}
