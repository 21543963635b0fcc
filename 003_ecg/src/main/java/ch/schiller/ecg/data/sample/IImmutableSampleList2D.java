package ch.schiller.ecg.data.sample;

/**
 * Interface IImmutableSampleList2D marks sample lists whose data cannot be modified through this interface.
 */
public interface IImmutableSampleList2D extends ISampleList2D {}
