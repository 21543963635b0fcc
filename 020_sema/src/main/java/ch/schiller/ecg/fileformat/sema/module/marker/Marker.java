/*
 * An immutable pair of a sample index and its marker value. Equality and hashing use both fields.
 */
package ch.schiller.ecg.fileformat.sema.module.marker;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Marker {

    private final int sampleIndex;
    private final int markerValue;

    public Marker(int sampleIndex, int markerValue) {
        this.sampleIndex = sampleIndex;
        this.markerValue = markerValue;
    }

    public int getSampleIndex() {
        return sampleIndex;
    }

    public int getMarkerValue() {
        return markerValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Marker other = (Marker) obj;
        if (this.sampleIndex != other.sampleIndex) {
            return false;
        }
        if (this.markerValue != other.markerValue) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash is 19 * (19 * 3 + sampleIndex) + markerValue. For example, index 2 and value 5
        // give 19 * 59 + 5 = 1126.
        hash = 19 * hash + this.sampleIndex;
        hash = 19 * hash + this.markerValue;
        return hash;
    }

    @Override
    public String toString() {
        return "Marker{" + "sampleIndex=" + sampleIndex + ", markerValue=" + markerValue + '}';
    }

}
