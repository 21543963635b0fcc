/*
 * Synchronization states of a recording, each mapped to a byte code from 0 to 3 that getValue
 * returns.
 */
package ch.schiller.ecg.pdms.model;

public enum ERecordingSyncState
{
	NotSynced((byte) 0x00),
	Synced((byte) 0x01),
	SyncFailed((byte) 0x02),
	SyncDelayed((byte) 0x03);

	private final byte _value;

	private ERecordingSyncState(byte value)
	{
		_value = value;
	}

	public byte getValue()
	{
		return _value;
	}
}
