/*
 * Describes the MS12 Limb-Nehb mode at 1000 Hz, registered under ELeadConfiguration.Nehb_Chest.
 * Unlike most profiles here, the constructor takes an ILeadCalculator and hands it to the
 * MS12Profile base, so the caller supplies the lead computation. Channel lookups go through
 * ELeadMetaDataLimbNehb.byChannel and tolerate a null result, giving a neutral answer for channels
 * this configuration does not map.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.calc.ILeadCalculator;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.Collection;
import java.util.Collections;

/**
 * The Data Device Profile1000HzLimbNehb for the Devices of Series MS12 for the Limb-Nehb
 * lead configuration and with 1000 Hz sampling frequency.
 */
public class MS12Profile1000HzLimbNehb extends MS12Profile {
  private static final DataDeviceProfile PROFILE = createProfile("Limb-Nehb - 1000Hz", 
      ELeadConfiguration.Nehb_Chest, SamplingFrequency._1000HZ);
  
  /**
   * leadConfigSpecificCalculator is passed unchanged to the three-argument base constructor and is
   * not kept in this class.
   */
  public MS12Profile1000HzLimbNehb(final IErrorHandler errorHandler, final boolean isSimulation,
      ILeadCalculator leadConfigSpecificCalculator) {
    super(errorHandler, isSimulation, leadConfigSpecificCalculator);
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
   * A null metadata entry yields an empty electrode set instead of an exception, so callers can
   * iterate the result without a check.
   */
  @Override
  protected Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel) {
    ELeadMetaDataLimbNehb mataData = getLeadSepcificChannelMetaData(channel);
    
    return (mataData != null) ? mataData.getSourceElectrodes() : Collections.emptySet();
  }

  /**
   * For a channel with no entry the result is -1, which marks "no lead in this configuration";
   * every real index comes from the metadata entry.
   */
  @Override
  protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
    ELeadMetaDataLimbNehb mataData = getLeadSepcificChannelMetaData(channel);
    
    return (mataData != null) ? mataData.getLeadIdx() : -1;
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////////////////////////

  private ELeadMetaDataLimbNehb getLeadSepcificChannelMetaData(EMS12EcgChannel channel) {
    return ELeadMetaDataLimbNehb.byChannel(channel);
  }
}
