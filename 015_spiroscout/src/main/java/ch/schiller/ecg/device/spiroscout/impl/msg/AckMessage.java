/*
 * Immutable message holding the ESpiroScoutCommand it acknowledges; getMessageType returns the
 * fully qualified class name, shared by every instance.
 */
package ch.schiller.ecg.device.spiroscout.impl.msg;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutCommand;

public final class AckMessage implements IMessage
{
	/**
	 * Taken from the class name, so each message class here has its own type string.
	 */
	public final static String MESSAGE_TYPE = AckMessage.class.getName();

	private final ESpiroScoutCommand command;

	public AckMessage(ESpiroScoutCommand command)
	{
		this.command = command;
	}

	public ESpiroScoutCommand getCommand()
	{
		return this.command;
	}

	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}
}
