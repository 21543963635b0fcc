/*
 * Immutable pair returned by correlationAnalysis: the largest lag-normalised cross-correlation and
 * the lag at which it peaks.
 */
package ch.schiller.ecg.dataprocessor.filter.algo;

/**
 * Result of the correlation analysis of {@link AlgorithmAdaptiveNoiseCanceller}.
 */
public class AlgorithmAdaptiveNoiseCancellerCorrelationResult {
    private final double maxCorrelation;
    /**
     * Signed offset from the centre, from -maxTestLag to maxTestLag; if no correlation exceeds 0,
     * it is -1 - maxTestLag and maxCorrelation stays 0.
     */
    private final int maxLag;

    public AlgorithmAdaptiveNoiseCancellerCorrelationResult(double maxCorrelation, int maxLag) {
        this.maxCorrelation = maxCorrelation;
        this.maxLag = maxLag;
    }

    public double getMaxCorrelation() {
        return maxCorrelation;
    }

    public int getMaxLag() {
        return maxLag;
    }
}
