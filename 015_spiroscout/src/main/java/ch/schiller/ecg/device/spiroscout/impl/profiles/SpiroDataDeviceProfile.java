package ch.schiller.ecg.device.spiroscout.impl.profiles;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutSampleRate;

import java.util.Collection;

/**
 * Data device profile of a SpiroScout: its flow channels and the sample rate the device is asked
 * for.
 */
public final class SpiroDataDeviceProfile extends DataDeviceProfile
{
	/**
	 * The sample rate requested from the device when this profile is used.
	 */
	private final ESpiroScoutSampleRate sampleRate;

	public SpiroDataDeviceProfile(String name, Collection<ChannelMetaData> channelMetaData, ESpiroScoutSampleRate sampleRate)
	{
		// Flow channels carry no ECG leads, so a spirometer profile always has the UNDEFINED lead
		// configuration.
		super(name, channelMetaData, ELeadConfiguration.UNDEFINED);
		this.sampleRate = sampleRate;
	}

	public ESpiroScoutSampleRate getSampleRate()
	{
		return sampleRate;
	}
}
