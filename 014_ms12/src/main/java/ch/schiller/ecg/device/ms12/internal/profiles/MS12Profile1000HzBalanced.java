/*
 * Balanced-lead MS12 profile at 1000 Hz. One static DataDeviceProfile supplies the wave and
 * numeric channel metadata, and ELeadMetaDataBalanced maps each device channel to its signal index
 * and source electrodes.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.Collection;

/**
 * Encapsulates all device specific information for balanced MS12-devices.
 */
public class MS12Profile1000HzBalanced extends MS12Profile
{
   /**
    * Static, so it already exists when the base class field initializers ask for metadata during
    * construction.
    */
   private final static DataDeviceProfile PROFILE = createProfile("Balanced - 1000Hz", ELeadConfiguration.Balanced, SamplingFrequency._1000HZ);

   public MS12Profile1000HzBalanced(IErrorHandler errorHandler, boolean isSimulation)
   {
      // No lead-configuration calculator is passed, so only Goldberg signals are derived.
      super(errorHandler, isSimulation);
   }

   public static DataDeviceProfile getProfile()
   {
      return PROFILE;
   }

   @Override
   protected ChannelMetaData getWaveChannelMetaData()
   {
      return PROFILE.getDataSourceMetaData(EDataType.WAVEDATA);
   }

   @Override
   protected ChannelMetaData getNumericChannelMetaData()
   {
      return PROFILE.getDataSourceMetaData(EDataType.NUMERIC);
   }

   @Override
   protected Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel)
   {
      // The electrodes returned here decide whether the base class marks this channel off or weak.
      return ELeadMetaDataBalanced.byChannel(channel).getSourceElectrodes();
   }

   @Override
   protected int getSignalIdxForChannel(EMS12EcgChannel channel)
   {
      // An index of -1 makes the base class discard this channel's samples.
      return ELeadMetaDataBalanced.byChannel(channel).getLeadIdx();
   }
}
