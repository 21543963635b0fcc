package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.ArrayList;
import java.util.List;

import org.ejml.data.SingularMatrixException;
import org.ejml.simple.SimpleMatrix;

/**
 * Static helpers for adaptive noise cancellation on ECG data held as matrices with one row per
 * sample and one column per lead.
 */
public class AlgorithmAdaptiveNoiseCanceller {

    private enum LimitType {
        MAXIMUM, RELATIVE_POWER
    }

    /**
     * Creates the optimal weights with the adaptive-noise-cancellation technique.
     *
     * @param x                 input data with one signal per Lead
     * @param averageBeat       a sample heart beat to be used for filtering
     * @param maximumIterations maximum iterations for the bisection search
     * @return NoiseSuppressor for the input data
     */
    public static SimpleMatrix bssBlockOptimizationUnconstrainedCleaned(SimpleMatrix x, SimpleMatrix averageBeat, int maximumIterations) {

        // Result is square, leads by leads: column k holds the weights that rebuild lead k from
        // all leads of x.
        SimpleMatrix noiseSuppressor = new SimpleMatrix(averageBeat.numCols(), averageBeat.numCols());

        /* Make mean beat average free */
        for (int leadIdx = 0; leadIdx < averageBeat.numCols(); leadIdx++) {
            double average = 0;
            for (int sampleIdx = 0; sampleIdx < averageBeat.numRows(); sampleIdx++) {
                average += averageBeat.get(sampleIdx, leadIdx);
            }
            average /= averageBeat.numRows();
            for (int sampleIdx = 0; sampleIdx < averageBeat.numRows(); sampleIdx++) {
                // Mutates the caller's averageBeat in place; the caller sees the mean-free beat
                // after the call.
                averageBeat.set(sampleIdx, leadIdx, averageBeat.get(sampleIdx, leadIdx) - average);
            }
        }

        LimitType limitType = LimitType.MAXIMUM; // maximum allowed error or relative power
        double limit = 25;

        /* Build A and b */
        SimpleMatrix A = (SimpleMatrix) x.combine(Integer.MAX_VALUE, 0, averageBeat);
        SimpleMatrix b = new SimpleMatrix(A.numRows(), 1);
        int averageBeatStartIdx = x.numRows();

        // OPTIMIZING THE SPATIO-TEMPORAL WEIGHTS (by the bisection method)
        for (int leadIdx = 0; leadIdx < A.numCols(); leadIdx++) {
            // Only the mean beat rows of b are set; the rows for x stay zero, so the x part of the
            // cost drives the output toward zero.
            b.insertIntoThis(averageBeatStartIdx, 0, averageBeat.cols(leadIdx, leadIdx + 1));

            // correction factor scaling the mean beat rows to the energy of the input lead
            double eInput = 0;
            for (int sampleIdx = 0; sampleIdx < x.numRows(); sampleIdx++) {
                eInput += Math.pow(x.get(sampleIdx, leadIdx), 2);
            }
            double eMeanBeat = 0;
            for (int sampleIdx = 0; sampleIdx < averageBeat.numRows(); sampleIdx++) {
                eMeanBeat += Math.pow(averageBeat.get(sampleIdx, leadIdx), 2);
            }
            // Equalises the two row blocks, e.g. eInput 400 and eMeanBeat 4 give a factor of 10. A
            // lead with an all-zero mean beat divides by zero and yields Infinity or NaN.
            double correctionFactor = Math.sqrt(eInput / eMeanBeat);
            // Copies are made so each lead starts from the unscaled A and b.
            SimpleMatrix Ac = new SimpleMatrix(A);
            SimpleMatrix bc = new SimpleMatrix(b);
            for (int sampleIdx = averageBeatStartIdx; sampleIdx < Ac.numRows(); sampleIdx++) {
                for (int columnIdx = 0; columnIdx < Ac.numCols(); columnIdx++) {
                    Ac.set(sampleIdx, columnIdx, Ac.get(sampleIdx, columnIdx) * correctionFactor);
                }
                bc.set(sampleIdx, bc.get(sampleIdx) * correctionFactor);
            }

            double wLB = 0; // lower bound of w
            double wUB = 200; // upper bound of w

            // With wLB 0 and wUB 200 the search interval becomes 0 to 400, so the first tested
            // weight is 200.
            wUB = 2 * wUB - wLB;

            // If maximumIterations is zero or less, the loop never runs and this all-zero column
            // is stored for the lead.
            SimpleMatrix theta = new SimpleMatrix(averageBeat.numCols(), 1);

            for (int stepIdx = 0; stepIdx < maximumIterations; stepIdx++) { // Maximum number of iterations
                double wTest = (wLB + wUB) / 2; // middle point where the cost function is tested for the maximum allowed error

                // Scaling is applied to fresh copies each step, so weights never compound across
                // iterations.
                SimpleMatrix Aw = new SimpleMatrix(Ac);
                SimpleMatrix bw = new SimpleMatrix(bc);
                for (int sampleIdx = averageBeatStartIdx; sampleIdx < Aw.numRows(); sampleIdx++) {
                    for (int columnIdx = 0; columnIdx < Aw.numCols(); columnIdx++) {
                        Aw.set(sampleIdx, columnIdx, Aw.get(sampleIdx, columnIdx) * wTest);
                    }
                    bw.set(sampleIdx, bw.get(sampleIdx) * wTest);
                }

                // SOLVE THE LEAST SQUARE PROBLEM
                try {
                    // Aw is tall, so solve gives the least-squares theta, weighting the beat fit
                    // by wTest against keeping x small.
                    theta = (SimpleMatrix) Aw.solve(bw);
                } catch (SingularMatrixException e) {
                    // A singular system abandons every lead and returns identity, meaning no
                    // filtering at all.
                    return SimpleMatrix.identity(x.numCols());
                }

                // Largest absolute deviation between the rebuilt mean beat and its actual lead.
                double maxError = ((SimpleMatrix) averageBeat.mult(theta).minus(averageBeat.cols(leadIdx, leadIdx + 1))).elementMaxAbs();
                double relPower = ((SimpleMatrix) averageBeat.cols(leadIdx, leadIdx + 1).elementPower(2)).elementSum() / averageBeat.numRows();

                // Relative power of the mean beat lead against the estimated signal
                relPower = relPower / ((((SimpleMatrix) x.mult(theta)).elementPower(2)).elementSum() / x.numRows());

                double testValue = -1;
                switch (limitType) {
                    case MAXIMUM:
                        testValue = maxError;
                        break;
                    case RELATIVE_POWER:
                        testValue = relPower;
                        break;
                    default:
                        throw new IllegalStateException("Unknown Limit Type");
                }

                // Accepts when the test value lies within 10 percent of the limit, e.g. maxError
                // between 22.5 and 27.5 for limit 25.
                if (testValue < (1.1 * limit) && testValue > (0.9 * limit)) {
                    // Switch to the relative power limit if the estimated signal is too strong
                    if (limitType == LimitType.MAXIMUM && relPower < 0.75) {
                        // Switches only once, because the check needs MAXIMUM. The upper bound is
                        // kept, so the new search runs from 0 to the last wTest.
                        limitType = LimitType.RELATIVE_POWER;
                        limit = 1;
                        wLB = 0;
                        testValue = relPower;
                    } else {
                        break;
                    }
                }

                // Bisection algorithm for finding maximum or minimum of the cost function
                if (testValue > limit) { // w is too high
                    wLB = wTest;
                } else { // w is too low
                    wUB = wTest;
                }
            }

            // Stores the last solved theta, whether or not the search converged.
            noiseSuppressor.insertIntoThis(0, leadIdx, theta);
        }

        return noiseSuppressor;
    }

    /**
     * Creates the optimal weights with the adaptive-noise-cancellation technique, using matrix operations.
     *
     * @param x                 input data with one signal per Lead
     * @param averageBeat       a sample heart beat to be used for filtering
     * @param maximumIterations maximum iterations for the bisection algorithm (when maximum or relative power is reached search ends)
     * @return NoiseSuppressor for the input data
     */
    public static SimpleMatrix bssBlockOptimizationUnconstrainedCleanedPureJML(SimpleMatrix x, SimpleMatrix averageBeat, int maximumIterations) {

        // Same algorithm as the method above, written with whole-matrix operations instead of
        // element loops.
        SimpleMatrix noiseSuppressor = new SimpleMatrix(averageBeat.numCols(), averageBeat.numCols());

        /* Make mean beat average free */
        for (int leadIdx = 0; leadIdx < averageBeat.numCols(); leadIdx++) {
            double average = (averageBeat.cols(leadIdx, leadIdx + 1)).elementSum() / averageBeat.numRows();
            // Overwrites the caller's averageBeat with its mean-free version.
            averageBeat.insertIntoThis(0, leadIdx, averageBeat.cols(leadIdx, leadIdx + 1).minus(average));
        }

        LimitType limitType = LimitType.MAXIMUM; // maximum allowed error or relative power
        double limit = 25;


        /* Build A and b */
        SimpleMatrix A = (SimpleMatrix) x.combine(Integer.MAX_VALUE, 0, averageBeat);
        SimpleMatrix b = new SimpleMatrix(A.numRows(), 1);
        int averageBeatStartIdx = x.numRows();

        // OPTIMIZING THE SPATIO-TEMPORAL WEIGHTS (by the bisection method)
        for (int leadIdx = 0; leadIdx < A.numCols(); leadIdx++) {
            b.insertIntoThis(averageBeatStartIdx, 0, averageBeat.cols(leadIdx, leadIdx + 1));

            // correction factor scaling the mean beat rows to the energy of the input lead
            double eInput = (x.cols(leadIdx, leadIdx + 1).elementPower(2)).elementSum();
            double eMeanBeat = (averageBeat.cols(leadIdx, leadIdx + 1).elementPower(2)).elementSum();
            double correctionFactor = Math.sqrt(eInput / eMeanBeat);
            SimpleMatrix Ac = new SimpleMatrix(A);
            SimpleMatrix bc = new SimpleMatrix(b);

            // Scales only the beat rows; the x rows of Ac stay as in A.
            Ac.insertIntoThis(averageBeatStartIdx, 0, averageBeat.scale(correctionFactor));
            bc.insertIntoThis(averageBeatStartIdx, 0, averageBeat.cols(leadIdx, leadIdx + 1).scale(correctionFactor));

            double wLB = 0; // lower bound of w
            double wUB = 200; // upper bound of w

            wUB = 2 * wUB - wLB;

            SimpleMatrix theta = new SimpleMatrix(averageBeat.numCols(), 1);

            for (int stepIdx = 0; stepIdx < maximumIterations; stepIdx++) { // Maximum number of iterations
                double wTest = (wLB + wUB) / 2; // middle point where the cost function is tested for the maximum allowed error

                SimpleMatrix Aw = new SimpleMatrix(Ac);
                SimpleMatrix bw = new SimpleMatrix(bc);
                for (int sampleIdx = averageBeatStartIdx; sampleIdx < Aw.numRows(); sampleIdx++) {
                    for (int columnIdx = 0; columnIdx < Aw.numCols(); columnIdx++) {
                        Aw.set(sampleIdx, columnIdx, Aw.get(sampleIdx, columnIdx) * wTest);
                    }
                    bw.set(sampleIdx, bw.get(sampleIdx) * wTest);
                }

                // SOLVE THE LEAST SQUARE PROBLEM
                try {
                    theta = (SimpleMatrix) Aw.solve(bw);
                } catch (SingularMatrixException e) {
                    // if no solution found at least identity matrix
                    return SimpleMatrix.identity(x.numCols());
                }


                // Tests are computed on the unscaled mean-free beat, so the limit of 25 is in the
                // beat's own units.
                double maxError = ((SimpleMatrix) averageBeat.mult(theta).minus(averageBeat.cols(leadIdx, leadIdx + 1))).elementMaxAbs();
                double relPower = (averageBeat.cols(leadIdx, leadIdx + 1).elementPower(2)).elementSum() / averageBeat.numRows();

                // Relative power of the mean beat lead against the estimated signal
                relPower = relPower / ((((SimpleMatrix) x.mult(theta)).elementPower(2)).elementSum() / x.numRows());


                double testValue = -1;
                switch (limitType) {
                    case MAXIMUM:
                        testValue = maxError;
                        break;
                    case RELATIVE_POWER:
                        testValue = relPower;
                        break;
                    default:
                        throw new IllegalStateException("Unknown Limit Type");
                }

                // Same 10 percent acceptance band and single switch to the relative power limit as
                // above.
                if (testValue < (1.1 * limit) && testValue > (0.9 * limit)) {
                    // Switch to the relative power limit if the estimated signal is too strong
                    if (limitType == LimitType.MAXIMUM && relPower < 0.75) {
                        limitType = LimitType.RELATIVE_POWER;
                        limit = 1;
                        wLB = 0;
                        testValue = relPower;
                    } else {
                        break;
                    }
                }

                // Bisection algorithm for finding maximum or minimum of the cost function
                if (testValue > limit) { // w is too high
                    wLB = wTest;
                } else { // w is too low
                    wUB = wTest;
                }
            }

            noiseSuppressor.insertIntoThis(0, leadIdx, theta);
        }

        return noiseSuppressor;
    }

    /**
     * Filters the heart beat with a difference filter using a delay of 9 samples.
     *
     * @param inputData to be filtered
     * @return filtered result
     */
    public static IMutableSampleList2D offlinePreFilter(IImmutableSampleList2D inputData) {
        int delay = 9;
        // Samples not covered by the loops keep their input values because the output starts as a
        // clone.
        IMutableSampleList2D outputData = inputData.cloneMutable();

        for (int leadIdx = 0; leadIdx < inputData.getSignalCount(); leadIdx++) {
            //Calculate difference for the inside part
            for (int sampleIdx = delay; sampleIdx < inputData.getSampleCount() - delay; sampleIdx++) {
                int outputValue = inputData.getValue(sampleIdx + delay, leadIdx) - inputData.getValue(sampleIdx - delay, leadIdx);
                // Halving rounds away from zero, e.g. 5 gives 3 and -5 gives -3; zero stays 0.
                outputValue = (outputValue > 0) ? (outputValue + 1) / 2 : (outputValue - 1) / 2;
                outputData.setValue(sampleIdx, leadIdx, outputValue);
            }
            // Copy the beginning and end
            for (int sampleIdx = 0; sampleIdx < delay; sampleIdx++) {
                // Edges repeat the first and last computed difference. This reads computed output,
                // so the inside loop must run first.
                outputData.setValue(sampleIdx, leadIdx, outputData.getValue(delay, leadIdx));
            }
            for (int sampleIdx = inputData.getSampleCount() - delay; sampleIdx < inputData.getSampleCount(); sampleIdx++) {
                outputData.setValue(sampleIdx, leadIdx, outputData.getValue(outputData.getSampleCount() - delay - 1, leadIdx));
            }
        }

        return outputData;
    }

    /**
     * Filters the heart beat with a difference filter using a delay of 9 samples.
     *
     * @param inputData to be filtered
     * @return filtered result
     */
    public static SimpleMatrix offlinePreFilter(SimpleMatrix inputData) {
        int delay = 9;
        SimpleMatrix outputData = (SimpleMatrix) inputData.copy();

        for (int leadIdx = 0; leadIdx < inputData.numCols(); leadIdx++) {
            //Calculate difference for the inside part
            for (int sampleIdx = delay; sampleIdx < inputData.numRows() - delay; sampleIdx++) {
                double outputValue = inputData.get(sampleIdx + delay, leadIdx) - inputData.get(sampleIdx - delay, leadIdx);
                // Unlike the integer version, no rounding is applied.
                outputValue /= 2;
                outputData.set(sampleIdx, leadIdx, outputValue);
            }
            // Copy the beginning and end
            for (int sampleIdx = 0; sampleIdx < delay; sampleIdx++) {
                outputData.set(sampleIdx, leadIdx, outputData.get(delay, leadIdx));
            }
            for (int sampleIdx = inputData.numRows() - delay; sampleIdx < inputData.numRows(); sampleIdx++) {
                // Index numRows - delay - 1 is the last sample the inside loop wrote.
                outputData.set(sampleIdx, leadIdx, outputData.get(outputData.numRows() - delay - 1, leadIdx));
            }
        }

        return outputData;
    }

    /**
     * Ensemble correlation coefficient for an input noise-template and noise data.
     *
     * @param yBeat      the noise-template sampleMatrix
     * @param abFiltered the noise sampleMatrix
     * @param maxTestLag maximum lag tested in both directions
     * @return the maximum correlation and its lag
     */
    public static AlgorithmAdaptiveNoiseCancellerCorrelationResult correlationAnalysis(SimpleMatrix yBeat, SimpleMatrix abFiltered, int maxTestLag) {
        //Calculate energy of each lead for normalize step
        SimpleMatrix totAbLeadEnergy = new SimpleMatrix(1, abFiltered.numCols());
        for (int signalIdx = 0; signalIdx < totAbLeadEnergy.getNumElements(); signalIdx++) {
            totAbLeadEnergy.set(signalIdx, abFiltered.cols(signalIdx, signalIdx + 1).elementPower(2).elementSum());
        }
        double totEnergy = totAbLeadEnergy.elementSum();

        SimpleMatrix yBeatNormalised = new SimpleMatrix(yBeat.numRows(), yBeat.numCols());
        //Normalize both signals
        for (int signalIdx = 0; signalIdx < totAbLeadEnergy.getNumElements(); signalIdx++) {
            // Mutates the caller's abFiltered. A lead with zero energy divides by zero.
            abFiltered.insertIntoThis(0, signalIdx, abFiltered.cols(signalIdx, signalIdx + 1).divide(Math.sqrt(totAbLeadEnergy.get(signalIdx))));
            // yBeat is scaled by the abFiltered lead energy, so both share one scale per lead.
            yBeatNormalised.insertIntoThis(0, signalIdx, yBeat.cols(signalIdx, signalIdx + 1).divide(Math.sqrt(totAbLeadEnergy.get(signalIdx))));
        }

        // Exclude up to 2 leads with the highest noise level
        double[] noiseLevelHat = new double[yBeatNormalised.numCols()];
        for (int signalIdx = 0; signalIdx < yBeatNormalised.numCols(); signalIdx++) {
            noiseLevelHat[signalIdx] = yBeatNormalised.cols(signalIdx, signalIdx + 1).elementPower(2).elementSum();
        }
        List<Integer> excludedLeads = new ArrayList<>();
        double[] tmpArray = noiseLevelHat.clone();
        // At most two leads are excluded, and only when their normalised template energy is at
        // least 2.5.
        for (int idx = 0; idx < 2; idx++) {
            double maxValue = -1;
            int maxValueIdx = -1;
            for (int signalIdx = 0; signalIdx < noiseLevelHat.length; signalIdx++) {
                if (tmpArray[signalIdx] > maxValue) {
                    maxValue = tmpArray[signalIdx];
                    maxValueIdx = signalIdx;
                }
            }
            if (maxValueIdx >= 0) {
                // Marking -1 stops the same lead from being picked twice; real energies are never
                // negative.
                tmpArray[maxValueIdx] = -1;
                if (noiseLevelHat[maxValueIdx] >= 2.5) {
                    excludedLeads.add(maxValueIdx);
                }
            }
        }
        double sumEnergyExcludedLeads = 0;
        for (int idx : excludedLeads) {
            sumEnergyExcludedLeads += totAbLeadEnergy.get(idx);
        }
        // Rescales the remaining lead weights to sum to 1, e.g. excluding 20 percent of the energy
        // gives 1.25.
        double weightCorrection = 1d / (1 - sumEnergyExcludedLeads / totEnergy);

        //Calculation of cross-correlations between a normalised AnrReference’s lead-signal
        SimpleMatrix xCorrValues = new SimpleMatrix(2 * maxTestLag + 1, 1);
        for (int signalIdx = 0; signalIdx < abFiltered.numCols(); signalIdx++) {
            SimpleMatrix leadXcorr = new SimpleMatrix(maxTestLag * 2 + 1, 1);
            for (int yBeatStartIdx = 0; yBeatStartIdx < maxTestLag * 2 + 1; yBeatStartIdx++) {
                // yBeat must have at least abFiltered.numRows() + 2 * maxTestLag rows, or
                // extraction fails at the largest lag.
                SimpleMatrix a = (SimpleMatrix) yBeatNormalised.extractMatrix(yBeatStartIdx, yBeatStartIdx + abFiltered.numRows(), signalIdx, signalIdx + 1);
                SimpleMatrix b = abFiltered.cols(signalIdx, signalIdx + 1);

                leadXcorr.set(yBeatStartIdx, a.elementMult(b).elementSum());
            }
            double leadWeightCorrection = 0;
            if (excludedLeads.contains(signalIdx)) {
                // Do not add an excluded Lead
                leadWeightCorrection = 0;
            } else {
                leadWeightCorrection = weightCorrection;
            }
            double leadWeight = totAbLeadEnergy.get(signalIdx) / totEnergy;
            leadWeight *= leadWeightCorrection;

            // Each lead's correlation is weighted by its share of total energy; excluded leads get
            // weight 0.
            xCorrValues = (SimpleMatrix) xCorrValues.plus(leadXcorr.scale(leadWeight));
        }

        //Calculation of the harmonized energy sum of the AnrReference’s lead-signal
        SimpleMatrix yBeatPowerLeads = (SimpleMatrix) (yBeat.divide(Math.sqrt(totEnergy))).elementPower(2);
        // Exclude bad leads from average heart beat energy sum
        for (int idx : excludedLeads) {
            yBeatPowerLeads.insertIntoThis(0, idx, new SimpleMatrix(yBeatPowerLeads.numRows(), 1));
        }
        SimpleMatrix yBeatPower = new SimpleMatrix(yBeatPowerLeads.numRows(), 1);
        for (int sampleIdx = 0; sampleIdx < yBeatPower.numRows(); sampleIdx++) {
            yBeatPower.set(sampleIdx, yBeatPowerLeads.rows(sampleIdx, sampleIdx + 1).elementSum());
        }

        SimpleMatrix yBeatPowerAveraged = new SimpleMatrix(maxTestLag * 2 + 1, 1);
        for (int yBeatStartIdx = 0; yBeatStartIdx < maxTestLag * 2 + 1; yBeatStartIdx++) {
            // Template energy within the same window used for each lag, so the normalisation
            // matches the correlation.
            double newValue = yBeatPower.extractMatrix(yBeatStartIdx, yBeatStartIdx + abFiltered.numRows(), 0, 1).elementSum();
            yBeatPowerAveraged.set(yBeatStartIdx, newValue);
        }
        yBeatPower = yBeatPowerAveraged;

        yBeatPower = (SimpleMatrix) yBeatPower.elementPower(0.5).scale(weightCorrection); //summed squares-correction

        // Make sure denominator is not 0
        for (int idx = 0; idx < yBeatPower.numRows(); idx++) {
            // Floor of 0.8 keeps low-energy windows from inflating the ratio or dividing by zero.
            if (yBeatPower.get(idx) < 0.8) {
                yBeatPower.set(idx, 0.8);
            }
        }
        //Dividing xcorr by the lag-depending harmonized energy of the noise
        xCorrValues = (SimpleMatrix) xCorrValues.elementDiv(yBeatPower);

        // Only positive correlations count; if none exists, the result is 0 with lag -maxTestLag -
        // 1.
        double maxCorrelation = 0;
        int maxCorrelationIdx = -1;
        for (int idx = 0; idx < xCorrValues.numRows(); idx++) {
            if (xCorrValues.get(idx) > maxCorrelation) {
                maxCorrelation = xCorrValues.get(idx);
                maxCorrelationIdx = idx;
            }
        }
        // Index maxTestLag is lag 0, e.g. with maxTestLag 5 index 7 gives lag 2.
        int maxLagIdx = maxCorrelationIdx - maxTestLag; //shift because center is at maxTestLag
        return new AlgorithmAdaptiveNoiseCancellerCorrelationResult(maxCorrelation, maxLagIdx);
    }

    /**
     * Creates a simpleMatrix with one row per sample and one column per signal.
     *
     * @param x to be transfered into
     * @return the created SimpleMatrix
     */
    public static SimpleMatrix buildSimpleMatrix(IImmutableSampleList2D x) {
        return buildSimpleMatrix(x, 0, x.getSampleCount());
    }

    /**
     * Creates a simpleMatrix with one row per sample and one column per signal.
     *
     * @param x      to be transfered into
     * @param offset the samples to start with
     * @param length the length of the array
     * @return the created SimpleMatrix
     */
    public static SimpleMatrix buildSimpleMatrix(ISampleList2D x, int offset, int length) {
        // offset + length must not exceed the sample count of x.
        SimpleMatrix y = new SimpleMatrix(length, x.getSignalCount());
        for (int signalIdx = 0; signalIdx < x.getSignalCount(); signalIdx++) {
            for (int sampleIdx = offset; sampleIdx < offset + length; sampleIdx++) {
                y.set(sampleIdx - offset, signalIdx, x.getValue(sampleIdx, signalIdx));
            }
        }
        return y;
    }

}
