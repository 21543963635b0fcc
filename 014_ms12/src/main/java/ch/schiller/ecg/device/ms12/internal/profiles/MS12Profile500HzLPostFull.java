/*
 * Describes the MS12 left posterior mode at 500 Hz. Apart from the name and
 * SamplingFrequency._500HZ, it matches the 1000 Hz left posterior profile and shares its
 * ELeadMetaDataLPostFull channel table. The static profile is built once and read by getProfile
 * and by the wave and numeric overrides. Each channel's electrodes and signal index come from
 * byChannel.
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
 * The Data Device Profile for the Devices of Series MS12
 * with 500 Hz sampling frequency.
 * Left posterior lead configuration.
 * 
 */
public final class MS12Profile500HzLPostFull extends MS12Profile {
  /**
   * Because the channel table is shared with the 1000 Hz profile, a change there affects both
   * sampling rates; only this field tells the two apart.
   */
  private static final DataDeviceProfile PROFILE = createProfile("EXT_LPOST_FULL - 500Hz", 
      ELeadConfiguration.Left_Posterior, SamplingFrequency._500HZ);
  
  /**
   * Takes no lead calculator; the base receives only the handler and the simulation flag.
   */
  public MS12Profile500HzLPostFull(final IErrorHandler errorHandler, final boolean isSimulation) {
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
   * Both lookups dereference the byChannel entry directly, so the channel must be mapped by
   * ELeadMetaDataLPostFull.
   */
  @Override
  protected Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getSourceElectrodes();
  }
  
  @Override
  protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getLeadIdx();
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////////////////////////

  private ELeadMetaDataLPostFull getLeadSepcificChannelMetaData(EMS12EcgChannel channel) {
    return ELeadMetaDataLPostFull.byChannel(channel);
  }
}
