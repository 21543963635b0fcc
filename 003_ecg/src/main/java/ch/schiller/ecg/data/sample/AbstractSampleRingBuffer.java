/*
 * Holds the size, write index and full flag that ring-buffer subclasses maintain, exposing the
 * first two read-only and leaving resize to subclasses.
 */
package ch.schiller.ecg.data.sample;

import javax.annotation.Nonnegative;

abstract class AbstractSampleRingBuffer {
  protected int     ringBufferSize;
  protected int     writeIndex;
  protected boolean full;

  @Nonnegative
  public int getWriteIndex() {
    return writeIndex;
  }

  @Nonnegative
  public int getRingBufferSize() {
    return ringBufferSize;
  }

  public abstract void resize(
      @Nonnegative int newSize
  );
}
