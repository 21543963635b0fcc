/*
 * Runs the Standard12 channel mapping at 500 Hz and adds derived XYZ leads to every block of
 * samples before it is sent. The profile is built once at class load and shared. Each instance
 * owns a calculator that is configured from the profile's wave sample layout. In
 * prepareDataForSend, the base preparation runs first, and the calculator then writes the derived
 * signals into the same sample list.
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
 * MS12Profile with 500Hz sampling, using Standard 12 leads with derived XYZ leads
 */
public final class MS12Profile500HzStdXYZDerived extends MS12Profile {
    private static final DataDeviceProfile PROFILE;
    /**
     * One calculator per processor; it is created in the constructor and used only in
     * prepareDataForSend.
     */
    private final XYZDerivedLeadCalculator xyzCalculator;

    static {
        PROFILE = createProfile(
                "STD XYZ Derived - 500Hz",
                ELeadConfiguration.Standard12_XYZ_Derived,
                SamplingFrequency._500HZ);
    }

    /**
     * Creates a ecg data processor
     *
     * @param errorHandler
     */
    public MS12Profile500HzStdXYZDerived(IErrorHandler errorHandler, boolean isSimulation) {
        super(errorHandler, isSimulation);

        // Built after super(...) returns. getWaveChannelMetaData reads only the static PROFILE, so
        // it can be called here. The same sample data info is passed as both arguments, so the
        // derived leads share the input layout.
        xyzCalculator = new XYZDerivedLeadCalculator(
                getWaveChannelMetaData().getSampleDataInfo(),
                getWaveChannelMetaData().getSampleDataInfo()
        );
    }

    public static DataDeviceProfile getProfile() {
        return PROFILE;
    }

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
        return ELeadMetaDataStandard12.byChannel(channel).getSourceElectrodes();
    }

    @Override
    protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
        return ELeadMetaDataStandard12.byChannel(channel).getLeadIdx();
    }

    @Override
    protected void prepareDataForSend(IMutableSampleList2D sampleList) {
        super.prepareDataForSend(sampleList);

        // Runs after the base preparation, so the XYZ signals are computed from already prepared
        // samples. Source and target are the same list, so the results travel with the data that
        // is sent.
        xyzCalculator.calculateSignals(sampleList, sampleList);
    }
}
