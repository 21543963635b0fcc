/*
 * Holds one VCG loop: a sample range fixed at construction plus five derived values that start at
 * zero and are filled through the setters afterwards. VcgParameter.fillLoop sets all five. The
 * range is walked from start up to end, with end used only as the last point of the path. For an
 * empty range, fillLoop leaves area, angles and amplitude at 0 and sets the max index to -1.
 */
package ch.schiller.ecg.dataprocessor.vcg;

/**
 * Static properties of a VCG loop in the cartesian domain.
 */
public final class VcgLoop {

    private final int startSampleIdx;
    private final int endSampleIdx;
    private int area;
    private int maxAzimuth;
    private int maxElevation;
    private int maxAmplitude;
    /**
     * Absolute sample index of the largest vector in the range, not an offset from startSampleIdx;
     * -1 when the range is empty.
     */
    private int maxIndex;

    public VcgLoop(final int startSampleIdx, final int endSampleIdx) {
        this.startSampleIdx = startSampleIdx;
        this.endSampleIdx = endSampleIdx;
    }

    public int getStartSampleIdx() {
        return this.startSampleIdx;
    }
    public int getEndSampleIdx() {
        return this.endSampleIdx;
    }

    public void setArea(int area) {
        this.area = area;
    }
    public int getArea() {
        return this.area;
    }

    public void setMaxAzimuth(int maxAzimuth) {
        this.maxAzimuth = maxAzimuth;
    }
    public int getMaxAzimuth() {
        return this.maxAzimuth;
    }

    public void setMaxElevation(int maxElevation) {
        this.maxElevation = maxElevation;
    }
    public int getMaxElevation() {
        return this.maxElevation;
    }

    public void setMaxAmplitude(int maxAmplitude) {
        this.maxAmplitude = maxAmplitude;
    }
    public int getMaxAmplitude() {
        return this.maxAmplitude;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }
    public int getMaxIndex() {
        return this.maxIndex;
    }

}
