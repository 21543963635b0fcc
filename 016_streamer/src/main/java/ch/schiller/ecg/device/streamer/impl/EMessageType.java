/*
 * Lists the protocol message types with their one-byte wire id and whether they use the short,
 * payload-free format, and maps a received id back to its type, with INVALID for any id not
 * listed.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.ecg.utils.IntMap;

public enum EMessageType {
	
	INVALID(-1, false),
	START_STREAMING(0x01, false), 
	STOP_STREAMING(0x02, false),
	ECG_DATA(0x03, false), 
	
	NACK(0xF1, true), 
	ACK(0xF2, true);
	
	private final byte id;
	private final boolean shortMessage;

	private EMessageType(int id, boolean shortMessage)
	{
		// Ids above 127, such as 0xF1, are stored as negative bytes.
		this.id = (byte) id;
		this.shortMessage = shortMessage;
	}

	public byte getId()
	{
		return id;
	}
	
	/**
	 * @return <code>true</code> for message types sent in the short format, without payload
	 */
	public boolean isShortMessage() {
		
		return shortMessage;
	}
	
	private static final IntMap<EMessageType> TYPE_MAP;	
	static {
		
		IntMap<EMessageType> messageType = new IntMap<>(values().length);
		for (EMessageType type: EMessageType.values()) {
			
			// Masking keys the map by the unsigned id, so the byte stored for 0xF1 is found under
			// 241 both here and in fromId.
			messageType.put(type.getId() & 0xFF, type);
		}
		TYPE_MAP = messageType;
	}
	
	public static EMessageType fromId(byte id)
	{
		EMessageType type = TYPE_MAP.get(id & 0xFF);
		if (type == null) {
			
			type = INVALID;
		}
		return type;
	}
	
}
