/*
 * Describes the MS12 standard 12-lead mode at 1000 Hz. The profile is registered under the name
 * "STANDARD10 - 1000Hz" with ELeadConfiguration.Standard12 and is built once as a static shared by
 * all instances. Wave and numeric metadata come from that profile's WAVEDATA and NUMERIC sources.
 * Channel electrodes and signal indices come from ELeadMetaDataStandard12.byChannel.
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
 * The Data Device Profile MS12ProfileStandard for the Devices of Series MS12
 * with 1000 Hz sampling frequency.
 * Standard 12 Lead configuration.
 */
public class MS12Profile1000HzStandard  extends MS12Profile {
  /**
   * The name string differs from the configuration constant; in this class the string is used only
   * as the argument to createProfile.
   */
  private static final DataDeviceProfile PROFILE = createProfile("STANDARD10 - 1000Hz", 
      ELeadConfiguration.Standard12, SamplingFrequency._1000HZ);
  
  public MS12Profile1000HzStandard(final IErrorHandler errorHandler, final boolean isSimulation) {
    super(errorHandler, isSimulation);
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Public Static Methods
/////////////////////////////////////////////////////////////////////////////////////////////
  
  public static DataDeviceProfile getProfile() {
    return PROFILE;    
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Protected Methods
/////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected ChannelMetaData getWaveChannelMetaData() {
    return PROFILE.getDataSourceMetaData(EDataType.WAVEDATA);
  }
  
  @Override
  protected ChannelMetaData getNumericChannelMetaData() {
    return PROFILE.getDataSourceMetaData(EDataType.NUMERIC);
  }

  /**
   * Electrodes are the source electrodes of the channel's Standard12 lead entry; the same table
   * also serves the XYZ-derived profile.
   */
  @Override
  protected Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getSourceElectrodes();
  }
  
  /**
   * Returns the index of that lead in the signal data; the entry is fetched fresh on each call.
   */
  @Override
  protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getLeadIdx();
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////////////////////////

  private ELeadMetaDataStandard12 getLeadSepcificChannelMetaData(EMS12EcgChannel channel) {
    return ELeadMetaDataStandard12.byChannel(channel);
  }
}
