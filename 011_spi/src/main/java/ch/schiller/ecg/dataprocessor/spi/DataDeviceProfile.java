/*
 * Names a device profile and holds its lead configuration and the meta data of its channels. It
 * also offers a lookup of one channel's meta data by data type. The channel list is copied and
 * made read-only on construction, and the lookup map is built once from it.
 */
package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.ELeadConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public class DataDeviceProfile
{
    private final String name;
    private final Collection<ChannelMetaData> channelMetaData;
    private final ELeadConfiguration leadConfiguration;
    private final Map<EDataType, ChannelMetaData> dataTypeToMetaDataMap;

    public DataDeviceProfile(String name, Collection<ChannelMetaData> channelMetaData, ELeadConfiguration leadConfiguration)
    {
        this.name = name;
        // The copy keeps later changes to the caller's collection out of this profile.
        this.channelMetaData = Collections.unmodifiableList(new ArrayList<>(channelMetaData));
        this.leadConfiguration = leadConfiguration;
        this.dataTypeToMetaDataMap = new EnumMap<>(EDataType.class);
        // When several channels share a data type, the lookup keeps only the first in iteration
        // order. For example, with WAVEDATA channels A then B, the lookup for WAVEDATA returns A.
        for (ChannelMetaData metaData : channelMetaData)
        {
            if (!this.dataTypeToMetaDataMap.containsKey(metaData.getDataType()))
            {
                this.dataTypeToMetaDataMap.put(metaData.getDataType(), metaData);
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public Collection<ChannelMetaData> getDataSourceMetaData()
    {
        return channelMetaData;
    }

    /**
     * Returns null when no channel of that type was given.
     */
    public ChannelMetaData getDataSourceMetaData(EDataType dataType)
    {
        return this.dataTypeToMetaDataMap.get(dataType);
    }

    public ELeadConfiguration getLeadConfiguration()
    {
        return leadConfiguration;
    }

    @Override
    public boolean equals(Object obj)
    {

        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // The lookup map is not compared because it is derived from the channel list.
        final DataDeviceProfile other = (DataDeviceProfile) obj;
        if (!Objects.equals(this.name, other.name))
        {
            return false;
        }
        if (!Objects.equals(this.channelMetaData, other.channelMetaData))
        {
            return false;
        }
        if (this.leadConfiguration != other.leadConfiguration)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 19 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 19 * hash + (this.channelMetaData != null ? this.channelMetaData.hashCode() : 0);
        hash = 19 * hash + (this.leadConfiguration != null ? this.leadConfiguration.hashCode() : 0);
        return hash;
    }

}
