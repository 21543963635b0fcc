/*
 * Reference types that link a short id, an offset in milliseconds and an EJPoint. Ids 1 to 10 pair
 * an offset of id × 10 with the matching J-point, e.g. id 4 with 40 and J40. InvalidReferenceType
 * and PreStressReference both carry offset -1. Three lookups scan the constants by id, by J-point
 * or by offset, and each falls back to InvalidReferenceType.
 */
package ch.schiller.ecg.pdms.model;

public enum EExerciseReferenceType {
    InvalidReferenceType((short) 0,-1, EJPoint.InvalidJPoint),
    J10MaxST((short) 1,10, EJPoint.J10),
    J20MaxST((short) 2,20, EJPoint.J20),
    J30MaxST((short) 3,30, EJPoint.J30),
    J40MaxST((short) 4,40, EJPoint.J40),
    J50MaxST((short) 5,50, EJPoint.J50),
    J60MaxST((short) 6,60, EJPoint.J60),
    J70MaxST((short) 7,70, EJPoint.J70),
    J80MaxST((short) 8,80, EJPoint.J80),
    J90MaxST((short) 9,90, EJPoint.J90),
    J100MaxST((short) 10,100, EJPoint.J100),
    PreStressReference((short) 11,-1, null);

    private final short id;
    private final int offsetInMs;
    private final EJPoint jPoint;

    /**
     * The constructor takes an int, so each (short) literal widens to int and is narrowed back
     * here. All ids, 0 to 11, fit in a short.
     */
    EExerciseReferenceType(int id, int offsetInMs, EJPoint jPoint) {
        this.id = (short)id;
        this.offsetInMs = offsetInMs;
        this.jPoint = jPoint;
    }

    public short getId() {
        return this.id;
    }

    public int getJPointOffset() {
        return this.offsetInMs;
    }

    public EJPoint getJPoint() {
        return jPoint;
    }

    /**
     * Id 11 gives PreStressReference; an unknown id such as 12 gives InvalidReferenceType.
     */
    public static EExerciseReferenceType fromId(short id)
    {
        for (final EExerciseReferenceType type : EExerciseReferenceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return InvalidReferenceType;
    }

    /**
     * A null argument returns PreStressReference, the only constant with a null J-point.
     * EJPoint.InvalidJPoint returns InvalidReferenceType.
     */
    public static EExerciseReferenceType fromJPoint(EJPoint jPoint)
    {
        for (final EExerciseReferenceType type : EExerciseReferenceType.values()) {
            if (type.getJPoint() == jPoint) {
                return type;
            }
        }
        return InvalidReferenceType;
    }

    /**
     * 30 gives J30MaxST and 35 gives InvalidReferenceType. Because the scan stops at the first
     * match, -1 returns InvalidReferenceType, so this lookup never yields PreStressReference.
     */
    public static EExerciseReferenceType fromJPointOffset(int offsetInMs)
    {
        for (final EExerciseReferenceType type : EExerciseReferenceType.values()) {
            if (type.getJPointOffset() == offsetInMs) {
                return type;
            }
        }
        return InvalidReferenceType;
    }


}
