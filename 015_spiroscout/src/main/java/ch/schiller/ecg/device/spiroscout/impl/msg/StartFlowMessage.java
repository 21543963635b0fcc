/*
 * Immutable request that starts flow streaming: the constructor fixes the command to FLOW and
 * stores the sample rate, flow resolution, linearisation and geometry alongside it for whoever
 * encodes the message. The one-argument constructor chains to the full one, so both paths set the
 * same fields.
 */
package ch.schiller.ecg.device.spiroscout.impl.msg;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutCommand;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutFlowResolution;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutGeometry;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutLinearisation;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutSampleRate;

public final class StartFlowMessage implements IMessage
{
	public final static String MESSAGE_TYPE = StartFlowMessage.class.getName();

	private final ESpiroScoutCommand command;

	private final ESpiroScoutSampleRate sampleRate;

	private final ESpiroScoutFlowResolution resolution;

	private final ESpiroScoutLinearisation linearisation;

	private final ESpiroScoutGeometry geometry;

	/**
	 * Only the sample rate is chosen here; resolution _1mlPerSecond, linearisation _1 and geometry
	 * WithSpirette are the defaults.
	 */
	public StartFlowMessage(ESpiroScoutSampleRate sampleRate)
	{
		this(sampleRate, ESpiroScoutFlowResolution._1mlPerSecond, ESpiroScoutLinearisation._1,
				ESpiroScoutGeometry.WithSpirette);
	}

	public StartFlowMessage(ESpiroScoutSampleRate sampleRate, ESpiroScoutFlowResolution resolution,
			ESpiroScoutLinearisation linearisation, ESpiroScoutGeometry geometry)
	{
		// Set here rather than passed in, so no instance can carry a command other than FLOW.
		this.command = ESpiroScoutCommand.FLOW;
		this.sampleRate = sampleRate;
		this.resolution = resolution;
		this.linearisation = linearisation;
		this.geometry = geometry;
	}

	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}

	public ESpiroScoutCommand getCommand()
	{
		return command;
	}

	public ESpiroScoutSampleRate getSampleRate()
	{
		return sampleRate;
	}

	public ESpiroScoutFlowResolution getResolution()
	{
		return resolution;
	}

	public ESpiroScoutLinearisation getLinearisation()
	{
		return linearisation;
	}

	public ESpiroScoutGeometry getGeometry()
	{
		return geometry;
	}
}
