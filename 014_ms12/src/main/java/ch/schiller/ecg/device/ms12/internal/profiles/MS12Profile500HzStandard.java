/*
 * Adapts MS12Profile to the Standard12 lead configuration at 500 Hz, under the profile name
 * "STANDARD10 - 500Hz". The profile is created once in the static initializer. Instances take wave
 * and numeric metadata from it and resolve each channel's electrodes and signal index through
 * ELeadMetaDataStandard12.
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

public class MS12Profile500HzStandard extends MS12Profile {
    private static final DataDeviceProfile PROFILE;

    static {
        // Runs when the class loads, before any constructor, so overrides that read PROFILE during
        // construction already see a value.
        PROFILE = createProfile(
                "STANDARD10 - 500Hz",
                ELeadConfiguration.Standard12,
                SamplingFrequency._500HZ);
    }

    /**
     * Creates a ecg data processor
     *
     * @param errorHandler
     */
    public MS12Profile500HzStandard(IErrorHandler errorHandler, boolean isSimulation) {
        super(errorHandler, isSimulation);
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
        // Uses the same table as MS12Profile500HzStdXYZDerived, so both profiles map channels to
        // electrodes identically.
        return ELeadMetaDataStandard12.byChannel(channel).getSourceElectrodes();
    }

    @Override
    protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
        return ELeadMetaDataStandard12.byChannel(channel).getLeadIdx();
    }

}
