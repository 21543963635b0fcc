/*
 * Filter contract used by QRSDetector. Its close override drops the checked exception of
 * AutoCloseable.
 */
package ch.schiller.ecg.dataprocessor.sqdl.impl;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

public interface ISQDLFilter extends AutoCloseable {

    public IImmutableSampleList2D processData(IImmutableSampleList2D data);

    public short getHeartRate();

    public void reset();

    @Override
    public void close();
}
