package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;

/**
 * Superclass for all adaptive noise cancellation (ANC) filters.
 */
abstract class AbstractAncFilter extends AbstractSignalFilter {

    // The block size of the ANC solver
    protected static final int ANC_SOLVER_BLOCKSIZE = 1000;

    // The maximal iterations of the ANC solver
    protected static final int MAXIMUM_ANC_SOLVER_ITERATIONS = 20;

    // The maximal relative lag of in the diagonal band of the multi-dimensional cross-correlation matrix
    protected static final int MAX_CORRELATION_LAG = 150;


    // The downsampled sampling rate that is used by some sub-modules
    protected static final int FS_DOWNSAMPLED_HZ = 250;

    // The size of the ring buffer in number of samples
    protected static final int BUFFERSIZE_SAMPLES = 5000;

    // Block size for ANC in samples
    protected static final int BLOCKSIZE_SAMPLES = ANC_SOLVER_BLOCKSIZE;

    // Overlap (influence zone of ANC) in samples
    protected static final int OVERLAP_SAMPLES = BLOCKSIZE_SAMPLES / 4;

    // The number of samples that the output data is delayed w.r.t. the input
    protected static final int DELAY_SAMPLES = BLOCKSIZE_SAMPLES * 3;

    // In case that a beat is not manually annotated or identified as extremely noisy, the filter tries to identify if a
    // certain beat has similarities with other beats (the median beat). If a beat has higher correlation than the
    // following threshold, it is classified as representative beat. As a result, it is being used as filter learning
    // input and is passed through the ANC.
    protected static final double REPRESENTATIVE_BEAT_CORRELATION_THRESHOLD = 0.85;


    // For each beat, the cross-correlation is computed between all leads. If there are leads that have a coherent
    // signal content, their highest normalized correlation will be larger than a certain threshold. This factor
    // defines the actual threshold as a percentage w.r.t. to the maximal signal correlation to autocorrelation ratio.
    protected static final double MAX_CORRELATION_NORMALIZATION_FACTOR = 0.8;

    // For some internal calculations between correlation factors, a difference must be smaller than a threshold such
    // that the difference is considered being *not* relevant.
    protected static final double RELEVANT_CORRELATION_DIFFERENCE = 0.1;

    /**
     * Builds the base filter with output metadata derived from the input, so every subclass keeps
     * the input's signal layout and only the bandwidth is changed.
     */
    public AbstractAncFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, predictOutputMetaData(inputMetaData));
    }

    /**
     * Static so it can run inside the super(...) call, before any instance field of the subclass
     * exists.
     */
    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
        // The output bandwidth is undefined; all other properties of the input are retained.
        return inputMetaData.derive(SignalBandwidthFactory.UNDEFINED);
    }

}
