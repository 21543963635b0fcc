/*
 * Immutable message holding a standby time as a java.time.Duration; the value is stored as given,
 * with no check for null or negative durations.
 */
package ch.schiller.ecg.device.spiroscout.impl.msg;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

import java.time.Duration;

public final class StandbyTimeMessage implements IMessage
{
	public final static String MESSAGE_TYPE = StandbyTimeMessage.class.getName();

	private final Duration duration;

	public StandbyTimeMessage(Duration duration)
	{
		this.duration = duration;
	}

	public Duration getDuration()
	{
		return this.duration;
	}

	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}
}
