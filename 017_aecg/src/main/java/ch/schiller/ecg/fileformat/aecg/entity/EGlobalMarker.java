/*
 * Ties each global wave (P, QRS and T) to its MDC wave-component vocabulary entry, a resolution, a
 * unit string, and the sample markers that bound the wave. All three waves use EResolution.MILLI
 * with the unit "ms".
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;

import java.util.Arrays;
import java.util.List;

public enum EGlobalMarker {

    P(EVocabulary.MDC_ECG_WAVC_PWAVE, EResolution.MILLI, "ms", EMarker.P_ONSET, EMarker.P_OFFSET),
    QRS(EVocabulary.MDC_ECG_WAVC_QRSWAVE, EResolution.MILLI, "ms", EMarker.QRS_ONSET, EMarker.QRS_OFFSET),
    /**
     * T lists only T_OFFSET, so its marker list has one element, whereas P and QRS each have an
     * onset and an offset.
     */
    T(EVocabulary.MDC_ECG_WAVC_TWAVE, EResolution.MILLI, "ms", EMarker.T_OFFSET);

    private final EVocabulary vocabulary;
    private final EResolution resolution;
    private final String unit;
    private final List<EMarker> markers;

    EGlobalMarker(EVocabulary vocabulary, EResolution resolution, String unit, EMarker... markers) {
        this.vocabulary = vocabulary;
        this.resolution = resolution;
        this.unit = unit;
        // Arrays.asList returns a fixed-size list backed by the varargs array, so callers of
        // getMarkers cannot add or remove entries.
        this.markers = Arrays.asList(markers);
    }

    public EVocabulary getVocabulary() {
        return vocabulary;
    }

    public EResolution getResolution() {
        return resolution;
    }

    public String getUnit() {
        return unit;
    }

    public List<EMarker> getMarkers() {
        return markers;
    }
}
