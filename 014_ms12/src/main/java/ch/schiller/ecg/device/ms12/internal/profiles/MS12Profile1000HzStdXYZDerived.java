/*
 * Describes the MS12 standard 12-lead mode at 1000 Hz whose outgoing samples are rewritten by an
 * XYZ derived lead calculator. Channel mapping reuses ELeadMetaDataStandard12, the table the plain
 * standard profile uses, so only the send path differs. Each profile object creates its own
 * calculator from the static profile's wave sample-data info. prepareDataForSend runs the base
 * preparation first, then lets the calculator work in place on the same sample list.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.calc.XYZDerivedLeadCalculator;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.Collection;

/**
 * The Data Device Profile1000HzStdXYZDerived for the Devices of Series MS12
 * with 1000 Hz sampling frequency. Before sending, the data is passed through
 * the XYZ derived lead calculator.
 * 
 */
public final class MS12Profile1000HzStdXYZDerived extends MS12Profile {
  private static final DataDeviceProfile PROFILE = createProfile("STD XYZ Derived - 1000Hz", 
      ELeadConfiguration.Standard12_XYZ_Derived, SamplingFrequency._1000HZ);
  
  /**
   * Created in a field initializer. This works because getWaveChannelMetaData reads only the
   * static PROFILE, which is already set when the class is initialized. The same sample-data info
   * is given as both the input and the output description, matching the in-place call in
   * prepareDataForSend.
   */
  private final XYZDerivedLeadCalculator xyzCalculator = 
      new XYZDerivedLeadCalculator(getWaveChannelMetaData().getSampleDataInfo(), 
                                    getWaveChannelMetaData().getSampleDataInfo());
  
  public MS12Profile1000HzStdXYZDerived(final IErrorHandler errorHandler, final boolean isSimulation) {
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

  @Override
  protected Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getSourceElectrodes();
  }
  
  @Override
  protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
    return getLeadSepcificChannelMetaData(channel).getLeadIdx();
  }
  
  /**
   * Order matters: the base preparation runs first, so the calculator sees the data as the base
   * leaves it, then writes its results back into the same list.
   */
  @Override
  protected void prepareDataForSend(IMutableSampleList2D sampleList) {
    super.prepareDataForSend(sampleList);
    
    xyzCalculator.calculateSignals(sampleList, sampleList);
  }

/////////////////////////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////////////////////////

  private ELeadMetaDataStandard12 getLeadSepcificChannelMetaData(EMS12EcgChannel channel) {
    return ELeadMetaDataStandard12.byChannel(channel);
  }

}
