/*
 * Immutable message holding one ambient pressure reading as a float; its type string is the fully
 * qualified class name.
 */
package ch.schiller.ecg.device.spiroscout.impl.msg;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class AmbientData1Message implements IMessage
{
	public final static String MESSAGE_TYPE = AmbientData1Message.class.getName();

	private final float pressure;

	public AmbientData1Message(float pressure)
	{
		this.pressure = pressure;
	}

	public float getPressure()
	{
		return this.pressure;
	}

	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}
}
