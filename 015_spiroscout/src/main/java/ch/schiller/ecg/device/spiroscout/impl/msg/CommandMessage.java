/*
 * Immutable outgoing command message whose type string is its class name.
 */
package ch.schiller.ecg.device.spiroscout.impl.msg;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutCommand;

public final class CommandMessage implements IMessage
{
	public final static String MESSAGE_TYPE = CommandMessage.class.getName();

	private final ESpiroScoutCommand command;

	/**
	 * Private, so createStandbyMessage is the only way to build one, and every instance holds
	 * STANDBY.
	 */
	private CommandMessage(ESpiroScoutCommand command)
	{
		this.command = command;
	}

	public static CommandMessage createStandbyMessage()
	{
		return new CommandMessage(ESpiroScoutCommand.STANDBY);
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
