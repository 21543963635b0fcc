/*
 * Describes one MS12 acquisition mode: the left posterior lead configuration sampled at 1000 Hz. A
 * single static DataDeviceProfile is built once when the class loads and is shared by every
 * instance. The static getProfile and the instance metadata overrides both read from it, so the
 * profile seen before and after construction is the same object. Per-channel electrode and
 * signal-index lookups go through ELeadMetaDataLPostFull.byChannel, which maps an EMS12EcgChannel
 * to this configuration's lead entry.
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
 * The Data Device Profile1000HzLPostFull for the Devices of Series MS12
 * with 1000 Hz sampling frequency.
 * Left posterior lead configuration.
 * 
 */
public final class MS12Profile1000HzLPostFull extends MS12Profile {
  /**
   * Static, so the profile exists before any instance does. The name string, lead configuration
   * and frequency are the values passed to createProfile; the 500 Hz sibling differs only in name
   * and frequency.
   */
  private static final DataDeviceProfile PROFILE = createProfile("EXT_LPOST_FULL - 1000Hz", 
      ELeadConfiguration.Left_Posterior, SamplingFrequency._1000HZ);
  
  public MS12Profile1000HzLPostFull(final IErrorHandler errorHandler, final boolean isSimulation) {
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
   * Electrodes and signal index both come from the same lead-metadata entry, so the two answers
   * always belong to the same channel.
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
