/*
 * Maps short symptom IDs 0 to 4 onto enum constants.
 */
package ch.schiller.ecg.pdms.model.event;

public enum ESymptomType
{
    Undefined((short) 0),
    Pain((short) 1),
    Dyspnea((short) 2),
    Dizziness((short) 3),
    Respiration((short) 4);

    private final short id;

    private ESymptomType(short id)
    {
        this.id = id;
    }
    
    public short getId()
    {
        return id;
    }

    public static ESymptomType fromId(int id)
    {
        for(ESymptomType type : values())
            if(type.getId() == id)
                return type;
        // An unknown ID, for example 7, falls back to Undefined instead of throwing.
        return Undefined;
    }
}
