/*
 * Exercise types with short ids from 0 to 3. fromId returns the constant with that id and falls
 * back to Undefined, so 2 gives Treadmill and 9 gives Undefined.
 */
package ch.schiller.ecg.pdms.model;

public enum EExerciseType {
    Undefined((short) 0),
    Bicycle((short) 1),
    Treadmill((short) 2),
    Medication((short) 3);

    private final short id;

    EExerciseType(int id) {
        this.id = (short)id;
    }

    public short getId() {
        return this.id;
    }

    public static EExerciseType fromId(short id)
    {
        for (final EExerciseType type : EExerciseType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return Undefined;
    }

}
