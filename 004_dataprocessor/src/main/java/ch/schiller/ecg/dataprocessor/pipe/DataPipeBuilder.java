/*
 * Assembles a tree of data processors into a pipe, using a stack to track which processor new
 * attachments hang from. The first attach becomes the root, fed from the channel buffer; each
 * later attach hangs off the stack's top, and end pops back to its parent. build hands the root to
 * a new pipe and clears the builder for reuse.
 */
package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.dataprocessor.factory.DestinationProcessor;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.IDataProcessor;

import java.util.ArrayDeque;
import java.util.Deque;

public final class DataPipeBuilder {
    private final Deque<IDataProcessor> entryStack;
    private final IChannelBuffer dataSource;
    private final IAcquisitionContext context;
    private IDataProcessor rootEntry;

    public DataPipeBuilder(IChannelBuffer dataSource, IAcquisitionContext context) {
        this.context = context;
        this.dataSource = dataSource;
        this.entryStack = new ArrayDeque<>();
    }

    public DataPipeBuilder toDestination(String channelName, EDestination destination) {
        // Attaches and pops at once, so the destination stays a leaf and the next attach goes to
        // its parent.
        return attach(channelName, new DestinationProcessor(destination)).end();
    }

    public DataPipeBuilder attach(String channelName, IDataProcessor dataProcessor) {
        // For the root the channel name is ignored and input metadata comes from the source
        // buffer; once end has emptied the stack, a further attach fails on getLast.
        if (rootEntry == null) {
            rootEntry = dataProcessor;
            dataProcessor.setInputChannelMetaData(dataSource.getMetaData());
        } else {
            entryStack.getLast().attachToOutputChannel(channelName, dataProcessor);
        }
        entryStack.addLast(dataProcessor);
        return this;
    }

    public DataPipeBuilder end() {
        entryStack.removeLast();
        return this;
    }


    public IDataPipe build() {
        final IDataPipe dataPipe = new DefaultDataPipe(rootEntry, dataSource, context);
        rootEntry = null;
        entryStack.clear();
        return dataPipe;
    }

}
