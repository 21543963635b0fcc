/*
 * Read flag of a recording, each state carrying its byte code: READ is 1 and UNREAD is 0.
 */
package ch.schiller.ecg.pdms.model;

public enum ERecordingReadState 
{
	READ((byte) 0x01),
	UNREAD((byte) 0x00);
	
	private final byte _value;
	
	private ERecordingReadState(byte value)
	{
		_value = value;
	}
	
	public byte getByte()
	{
		return _value;
	}
}
