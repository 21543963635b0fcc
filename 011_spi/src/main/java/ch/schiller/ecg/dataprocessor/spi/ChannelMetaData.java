/*
 * Describes one data channel by name, data type, chunk size and signal meta data, and decides
 * whether one channel can feed another. Equality and the hash use sample data info, chunk size and
 * name but not the data type. Compatibility checks the data type, resolution and sampling
 * frequency instead.
 */
package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Objects;

public final class ChannelMetaData
{

    private final SignalMetaData2D sampleDataInfo;
    private final int chunkSize;
    private final String channelName;
    private final EDataType dataType;
    /**
     * Caches the computed hash, where zero means not yet computed. Caching is possible because
     * every field the hash uses is final.
     */
    private int hashCode;

    public ChannelMetaData(String channelName, EDataType dataType, SignalMetaData2D sampleDataInfo,
            int chunkSize)
    {
        this.dataType = dataType;
        this.channelName = channelName;
        this.sampleDataInfo = sampleDataInfo;
        this.chunkSize = chunkSize;
    }

    public EDataType getDataType()
    {
        return dataType;
    }

    public int getChunkSize()
    {
        return this.chunkSize;
    }

    public String getChannelName()
    {
        return this.channelName;
    }

    public SignalMetaData2D getSampleDataInfo()
    {
        return this.sampleDataInfo;
    }

    /**
     * The check is one-sided: an UNDEFINED resolution or sampling frequency on this side accepts
     * any value on the other side, but not the reverse. For example, if this frequency is
     * UNDEFINED and the other is defined, the check passes, and with the two swapped it fails. A
     * null argument throws NullPointerException.
     */
    public boolean isCompatibleWith(ChannelMetaData metaData)
    {
        SignalMetaData2D thisInfo = this.getSampleDataInfo();
        SignalMetaData2D otherInfo = metaData.getSampleDataInfo();
        if (this.dataType != metaData.dataType)
        {
            return false;
        }
        if (!Objects.equals(thisInfo.getResolution(), Resolution.UNDEFINED)
                && !Objects.equals(thisInfo.getResolution(), otherInfo.getResolution()))
        {
            return false;
        }
        if (!SamplingFrequency.UNDEFINED.equals(thisInfo.getSamplingFrequency())
                && !Objects.equals(otherInfo.getSamplingFrequency(), thisInfo.getSamplingFrequency()))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ChannelMetaData other = (ChannelMetaData) obj;
        if (!Objects.equals(this.sampleDataInfo, other.sampleDataInfo))
        {
            return false;
        }
        if (this.chunkSize != other.chunkSize)
        {
            return false;
        }
        if (!Objects.equals(this.channelName, other.channelName))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = this.hashCode;
        if (hash == 0)
        {
            // Seed 7 and multiplier 17 fold in the same three fields that equals compares, so
            // equal objects get equal hashes.
            hash = 7;
            hash = 17 * hash + (this.sampleDataInfo != null ? this.sampleDataInfo.hashCode() : 0);
            hash = 17 * hash + this.chunkSize;
            hash = 17 * hash + (this.channelName != null ? this.channelName.hashCode() : 0);
            this.hashCode = hash;
        }
        return hash;
    }

    @Override
    public String toString()
    {
        return "ChannelMetaData{" + "sampleDataInfo=" + sampleDataInfo + ", chunkSize=" + chunkSize + ", channelName=" + channelName + '}';
    }
}
