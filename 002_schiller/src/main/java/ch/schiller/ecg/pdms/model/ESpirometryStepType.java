/*
 * Spirometry step kinds with short ids 1 to 4 for pre steps and 5 to 8 for post steps; fromId maps
 * any other id, including 0, to InvalidStepType instead of throwing.
 */
package ch.schiller.ecg.pdms.model;

public enum ESpirometryStepType 
{
	InvalidStepType(0x0),
	
	Pre_FVC(0x01),
	Pre_SVC(0x02),
	Pre_MVV(0x03),
	Pre_MV(0x04),
	
	Post_FVC(0x05),
	Post_SVC(0x06),
	Post_MVV(0x07),
	Post_MV(0x08),
	;
	
	private final short _id;
	
	private ESpirometryStepType(int id)
	{
		_id = (short)id;
	}
	
	public short getId()
	{
		return _id;
	}
	
	public static ESpirometryStepType fromId(short id)
	{
		for (ESpirometryStepType stepType : ESpirometryStepType.values())
		{
			if (stepType.getId() == id)
			{
				return stepType;
			}
		}
		return InvalidStepType;
	}
}
