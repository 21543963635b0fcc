/*
 * Base for processors that keeps their output channels and can pass a reset on to the processors
 * attached downstream.
 */
package ch.schiller.ecg.dataprocessor.spi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public abstract class DataProcessorBase implements IDataProcessor
{

    private final Set<DataChannel> outputChannels = new HashSet<>();

    /**
     * Each call adds a new channel, even one with a name already in use. getOutputChannel then
     * returns any one of the matches.
     */
    protected final DataChannel registerChannel(String name)
    {
        DataChannel channel = new DataChannel(name);
        this.outputChannels.add(channel);
        return channel;
    }

    @Override
    public Set<DataChannel> getOutputChannels()
    {
        return Collections.unmodifiableSet(this.outputChannels);
    }

    @Override
    public Optional<DataChannel> getOutputChannel(String name)
    {
        return this.outputChannels.stream().filter(c -> Objects.equals(c.getName(), name)).findAny();
    }

    @Override
    public void reset(boolean resetAttachedProcessors)
    {
        if (resetAttachedProcessors)
        {
            // Each attached processor is reset with true as well, so the reset travels the whole
            // downstream tree.
            this.outputChannels.forEach(channel -> channel.getAttachedProcessors().forEach(processor -> processor.reset(true)));
        }
    }

}
