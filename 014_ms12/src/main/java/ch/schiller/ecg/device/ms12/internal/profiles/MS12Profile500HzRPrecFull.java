/*
 * Adapts the shared MS12Profile processing to the Right_Precordials lead configuration at 500 Hz.
 * One DataDeviceProfile is built when the class loads, and every instance reads its wave and
 * numeric channel metadata from it. Each device channel is mapped to its source electrodes and
 * signal index through ELeadMetaDataRPrecFull.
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

public class MS12Profile500HzRPrecFull extends MS12Profile {

    /**
     * Static, so it is shared by all instances and lets getProfile describe the profile before any
     * processor is constructed.
     */
    private static final DataDeviceProfile PROFILE;

    static {
        PROFILE = createProfile(
                "EXT_RPREC_FULL - 500Hz",
                ELeadConfiguration.Right_Precordials,
                SamplingFrequency._500HZ);
    }

    /**
     * Creates a ecg data processor
     *
     * @param errorHandler
     */
    public MS12Profile500HzRPrecFull(IErrorHandler errorHandler, boolean isSimulation) {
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
        // Electrodes and lead index both come from the same byChannel entry, so one edit to the
        // RPrecFull table changes them together.
        return ELeadMetaDataRPrecFull.byChannel(channel).getSourceElectrodes();
    }

    @Override
    protected int getSignalIdxForChannel(EMS12EcgChannel channel) {
        return ELeadMetaDataRPrecFull.byChannel(channel).getLeadIdx();
    }
}
