/*
 * Data device that starts NIBP measurements and delivers their events to a consumer.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.util.function.Consumer;

public interface INibpDevice extends IDataDevice 
{
    public static final int NIBP_TIMEOUT = 90000;

    void measureNIBP(Consumer<NIBPEvent> nibpListener);
}
