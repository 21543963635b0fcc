/*
 * A named output of a processor that hands each pushed chunk to its attached processors in attach
 * order. Meta data must be set before any attach. Setting it again passes the new value to every
 * processor already attached.
 */
package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataChannel
{
    /**
     * The order of this list is the order in which push delivers chunks.
     */
    private final List<IDataProcessor> attachedProcessors = new ArrayList<>(1);

    private final String name;

    private ChannelMetaData channelMetaData;

    DataChannel(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public ChannelMetaData getMetaData()
    {
        return this.channelMetaData;
    }

    public List<IDataProcessor> getAttachedProcessors()
    {
        return Collections.unmodifiableList(attachedProcessors);
    }

    public boolean hasAttachedProcessors()
    {
        return !attachedProcessors.isEmpty();
    }

    public void attach(IDataProcessor dataProcessor)
    {
        if (this.channelMetaData == null)
        {
            // Without meta data the processor cannot be given its input description, so the attach
            // is refused.
            throw new IllegalStateException("InputChannelMetaData not yet known");
        }
        dataProcessor.setInputChannelMetaData(this.channelMetaData);
        attachedProcessors.add(dataProcessor);
    }

    public void push(IImmutableSampleList2D sampleData)
    {
        // The size is read once, so a processor attached during a push is reached only from the
        // next push on.
        for (int idx = 0, max = attachedProcessors.size(); idx < max; ++idx)
        {
            attachedProcessors.get(idx).processData(sampleData);
        }
    }

    public void setMetaData(ChannelMetaData metaData)
    {
        this.channelMetaData = metaData;
        for (int idx = 0, max = this.attachedProcessors.size(); idx < max; ++idx)
        {
            this.attachedProcessors.get(idx).setInputChannelMetaData(this.channelMetaData);
        }
    }

}
