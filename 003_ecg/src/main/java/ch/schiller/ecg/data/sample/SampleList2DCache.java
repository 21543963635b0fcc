/*
 * Keeps up to cacheSize sample lists (two by default) keyed by the ISampleList2DLoader that
 * produced them, so a repeated request for the same loader skips loadData. New entries go to the
 * front and, when full, the back entry is dropped. Both public methods synchronize on the cache
 * instance.
 */
package ch.schiller.ecg.data.sample;

import java.io.IOException;
import java.util.Deque;
import java.util.LinkedList;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SampleList2DCache {

  private static final int CACHE_SIZE = 2;

  private static final class Pair {
    private final ISampleList2DLoader key;
    private final ISampleList2D value;

    Pair(final ISampleList2DLoader key, final ISampleList2D value) {
      this.key = key;
      this.value = value;
    }

    ISampleList2DLoader getKey() {
      return key;
    }

    ISampleList2D getValue() {
      return value;
    }
  }

  private final Deque<SampleList2DCache.Pair> cache = new LinkedList<>();
  private final int cacheSize;

  public SampleList2DCache() {
    cacheSize = CACHE_SIZE;
  }

  public SampleList2DCache(final int cacheSize) {
    this.cacheSize = cacheSize;
  }

  public synchronized ISampleList2D getSampleList(final ISampleList2DLoader sampleListLoader) {
    for (final SampleList2DCache.Pair cacheEntry : cache) {
      // Keys match by reference, not equals, and a hit doesn't move the entry, so eviction drops
      // the entry loaded longest ago rather than the least recently read one.
      if (cacheEntry.getKey() == sampleListLoader) {
        return cacheEntry.getValue();
      }
    }

    try {
      final ISampleList2D sampleList = sampleListLoader.loadData();
      if (cache.size() == cacheSize) {
        cache.removeLast();
      }
      cache.addFirst(new SampleList2DCache.Pair(sampleListLoader, sampleList));
      return sampleList;
    } catch (final IOException ex) {
      throw new IllegalStateException("Error while loading sample list", ex);
    }
  }

  public synchronized void clearCache() {
    cache.clear();
  }

}
