/*
 * Derives VCG measures from a three-signal x/y/z sample list. setSamples clears earlier results,
 * checks the input and finds the P, QRS and T markers in order. It then builds four loops (P, QRS,
 * T and one spanning P onset to T offset) and fills each with area, peak amplitude and the peak's
 * angles. Finally it derives the T-I index from the QRS loop. The getters return null, and tiIndex
 * 0, until a setSamples call succeeds.
 */
package ch.schiller.ecg.dataprocessor.vcg;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.Objects;

public final class VcgParameter {

    /**
     * Largest loop length allowed, counting both end samples.
     */
    private static final int MAX_LOOP_SIZE = 600;
    private static final int MAX_SAMPLES = 1200;
    private static final double RAD_TO_DEGREE = 180.0 / Math.PI;
    /**
     * Lower edge of the [-90, 270) range used by correctAngle.
     */
    private static final int MIN_ANGLE_DEGREE = -90;

    private IImmutableSampleList2D inputSampleData;

    private VcgLoop pLoop;
    private VcgLoop qrsLoop;
    private VcgLoop tLoop;
    private VcgLoop maxVector;
    /**
     * Time in milliseconds between the QRS loop's peak sample and QRS offset.
     */
    private int tiIndex;

    public VcgLoop getPLoop() {
        return this.pLoop;
    }

    public VcgLoop getQRSLoop() {
        return this.qrsLoop;
    }

    public VcgLoop getTLoop() {
        return this.tLoop;
    }

    public VcgLoop getMaxVector() {
        return this.maxVector;
    }

    public int getTiIndex() {
        return this.tiIndex;
    }

    public void setSamples(final IImmutableSampleList2D inputSampleData) {
        // Results are reset before any check, so a call that throws leaves nulls rather than
        // results from the previous input.
        this.pLoop = null;
        this.qrsLoop = null;
        this.tLoop = null;
        this.maxVector = null;
        this.tiIndex = 0;

        Objects.requireNonNull(inputSampleData, "Input data shall not be null");
        if (inputSampleData.getSignalCount() != 3) {
            throw new IllegalStateException("The input data must have exactly 3 signals (x, y and z)");
        }
        if (inputSampleData.getSampleCount() > MAX_SAMPLES) {
            throw new IllegalStateException("The input data has too many samples");
        }

        // calculate all required offsets from the markers
        this.inputSampleData = inputSampleData;
        // Each search starts at the previous marker's index, so the markers are looked up in P,
        // QRS, T order.
        int pOn = inputSampleData.findMarker(EMarker.P_ONSET, 0);
        int pOff = inputSampleData.findMarker(EMarker.P_OFFSET, pOn);
        int qrsOn = inputSampleData.findMarker(EMarker.QRS_ONSET, pOff);
        final int qrsOff = inputSampleData.findMarker(EMarker.QRS_OFFSET, qrsOn);
        final int tOff = inputSampleData.findMarker(EMarker.T_OFFSET, qrsOff);
        // With no P wave, the P loop collapses to (qrsOn, qrsOn), which fillLoop treats as empty.
        if (pOn == pOff) {
            // improve detection for loops without p-wave
            pOn = qrsOn;
            pOff = qrsOn;
        }
        validateMarkers(pOn, pOff, qrsOn, qrsOff, tOff);

        // initialize all VCG loops
        this.pLoop = new VcgLoop(pOn, qrsOn);
        fillLoop(this.pLoop);
        this.qrsLoop = new VcgLoop(qrsOn, qrsOff);
        fillLoop(this.qrsLoop);
        this.tLoop = new VcgLoop(qrsOff, tOff);
        fillLoop(this.tLoop);
        this.maxVector = new VcgLoop(pOn, tOff);
        fillLoop(this.maxVector);

        // calculate t-i index
        this.tiIndex = Math.abs(roundDoubleToInt(
                (qrsOff - this.qrsLoop.getMaxIndex()) * 1000 /
                inputSampleData.getMetaData().getSamplingFrequency().getHertz()));
    }

    /**
     * Enforces 0 < pOn <= pOff <= qrsOn < qrsOff <= tOff < sampleCount, and limits each loop to
     * 600 samples. For example, qrsOn 100 and qrsOff 699 span 600 samples and pass, while qrsOff
     * 700 fails.
     */
    private void validateMarkers(final int pOn, final int pOff, final int qrsOn, final int qrsOff, final int tOff) {
        if (pOn <= 0) {
            throw new IllegalStateException("p-on must be greater than zero");
        }
        if (pOff < pOn) {
            throw new IllegalStateException("p-off must be greater or equal to p-on");
        }
        if (qrsOn < pOff) {
            throw new IllegalStateException("qrs-on must be greater or equal to p-off");
        }
        if (qrsOff <= qrsOn) {
            throw new IllegalStateException("qrs-off must be greater than qrs-on");
        }
        if (tOff < qrsOff) {
            throw new IllegalStateException("t-off must be greater or equal than qrs-off");
        }
        if (tOff >= this.inputSampleData.getSampleCount()) {
            throw new IllegalStateException("t-off must not exceed total sample count");
        }
        if ((qrsOn - pOn + 1) > MAX_LOOP_SIZE) {
            throw new IllegalStateException("p-loop is too long");
        }
        if ((qrsOff - qrsOn + 1) > MAX_LOOP_SIZE) {
            throw new IllegalStateException("qrs-loop is too long");
        }
        if ((tOff - qrsOff + 1) > MAX_LOOP_SIZE) {
            throw new IllegalStateException("t-loop is too long");
        }
    }

    /**
     * The area sums triangles between the origin and each pair of consecutive points. The peak is
     * searched over start to end-1, and the strict comparison keeps the first sample on ties.
     */
    private void fillLoop(final VcgLoop loop) {
        if (loop.getEndSampleIdx() > loop.getStartSampleIdx()) {
            // fill all variables
            double area = 0.0;
            double maxAmplitude = 0.0;
            int maxIdx = 0;
            for (int idx = loop.getStartSampleIdx(); idx < loop.getEndSampleIdx(); idx++) {
                int[] cp = calcCrossProduct(idx, idx + 1);
                // |a×b| / 2 is the area of the triangle spanned by the origin and the two sample
                // vectors.
                area += calcAmplitude(cp[0], cp[1], cp[2]) / 2.0;

                double amplitude = calcAmplitude(getX(idx), getY(idx), getZ(idx));
                if (amplitude > maxAmplitude) {
                    maxAmplitude = amplitude;
                    maxIdx = idx;
                }
            }

            loop.setArea(roundDoubleToInt(area));
            loop.setMaxAzimuth(calcAzimuth(getX(maxIdx), getZ(maxIdx)));
            loop.setMaxElevation(calcElevation(getX(maxIdx), getY(maxIdx), getZ(maxIdx)));
            loop.setMaxAmplitude(roundDoubleToInt(maxAmplitude));
            loop.setMaxIndex(maxIdx);
        } else {
            loop.setArea(0);
            loop.setMaxAzimuth(0);
            loop.setMaxElevation(0);
            loop.setMaxAmplitude(0);
            loop.setMaxIndex(-1);
        }
    }

    private int[] calcCrossProduct(final int sampleIdx1, final int sampleIdx2) {
        final int x1 = getX(sampleIdx1);
        final int y1 = getY(sampleIdx1);
        final int z1 = getZ(sampleIdx1);
        final int x2 = getX(sampleIdx2);
        final int y2 = getY(sampleIdx2);
        final int z2 = getZ(sampleIdx2);

        int[] cp = new int[3];
        cp[0] = (y1 * z2) - (z1 * y2);
        cp[1] = (z1 * x2) - (x1 * z2);
        cp[2] = (x1 * y2) - (y1 * x2);

        return cp;
    }

    private double calcAmplitude(final int x, final int y, final int z) {
        return Math.sqrt((double)x*x + (double)y*y + (double)z*z);
    }

    private int calcAzimuth(final int x, final int z) {
        // Example: x -1, z 1 gives atan2(-1, -1) = -135°, which correctAngle turns into 225.
        final int azimuth = roundDoubleToInt(RAD_TO_DEGREE * Math.atan2(-z, x));
        return correctAngle(azimuth);
    }

    private int calcElevation(final int x, final int y, final int z) {
        final double mag = Math.sqrt((double)x*x + (double)z*z);
        // The magnitude is never negative, so the result already lies in [-90, 90] and needs no
        // correction.
        return roundDoubleToInt(RAD_TO_DEGREE * Math.atan2(y, mag));
    }

    /**
     * Adds or subtracts whole turns until the angle lies in [-90, 270). For example, 300 becomes
     * -60 and -135 becomes 225.
     */
    private int correctAngle(final int inputAngle) {
        // finally always return an angle between -90 and 269 degree
        int angle = inputAngle;
        while (angle < MIN_ANGLE_DEGREE) {
            angle = angle + 360;
        }
        while (angle >= 270) {
            angle = angle - 360;
        }
        return angle;
    }

    private int roundDoubleToInt(final double x) {
        // Rounds half away from zero before the cast truncates. For example, 2.5 becomes 3 and
        // -2.5 becomes -3.
        return (int)((x > 0.0) ? (x + 0.5) : (x - 0.5));
    }

    private int getX(final int sampleIdx) {
        // Columns 0, 1 and 2 are x, y and z, matching the three-signal check in setSamples.
        return this.inputSampleData.getValue(sampleIdx, 0);
    }

    private int getY(final int sampleIdx) {
        return this.inputSampleData.getValue(sampleIdx, 1);
    }

    private int getZ(final int sampleIdx) {
        return this.inputSampleData.getValue(sampleIdx, 2);
    }

}
