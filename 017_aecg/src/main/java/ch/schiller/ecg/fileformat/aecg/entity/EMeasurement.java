/*
 * Catalogue of the ECG measurements that can be exported. Each constant ties together a curve type
 * (Rhythm or Average), the internal signals that supply its value, the vocabulary code written to
 * the file, the numeric resolution and the unit text. All data is fixed when the enum loads and is
 * read through plain getters. getFromCurveType filters the constants by curve type.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum EMeasurement {
	
	/**
	 * HR is the only constant that lists two source signals; every other constant lists exactly
	 * one.
	 */
	HR(ECurveType.Rhythm, Arrays.asList(ENumericSignal.HR, ECalculatedSignal.ETM_HR), EVocabulary.MDC_ECG_HEART_RATE, EResolution.NONE, "/min"),
	RR_INT(ECurveType.Rhythm, Arrays.asList(ECalculatedSignal.ETM_RR), EVocabulary.MDC_ECG_TIME_PD_RR, EResolution.MILLI, "ms"),
	
	P_DUR(ECurveType.Average, Arrays.asList(ECalculatedSignal.P_DUR), EVocabulary.MDC_ECG_TIME_PD_P, EResolution.MILLI, "ms"),
	PQ(ECurveType.Average, Arrays.asList(ECalculatedSignal.PQ), EVocabulary.MDC_ECG_TIME_PD_PR, EResolution.MILLI, "ms"),
	QRS(ECurveType.Average, Arrays.asList(ECalculatedSignal.QRS), EVocabulary.MDC_ECG_TIME_PD_QRS, EResolution.MILLI, "ms"),
	QT(ECurveType.Average, Arrays.asList(ECalculatedSignal.QT), EVocabulary.MDC_ECG_TIME_PD_QT, EResolution.MILLI, "ms"),
	QTC(ECurveType.Average, Arrays.asList(ECalculatedSignal.QTC), EVocabulary.MDC_ECG_TIME_PD_QTc, EResolution.MILLI, "ms"),
	/**
	 * QTC_BAZETT reads the same ECalculatedSignal.QTC as QTC, so one signal value goes out under
	 * two vocabulary codes.
	 */
	QTC_BAZETT(ECurveType.Average, Arrays.asList(ECalculatedSignal.QTC), EVocabulary.MDC_ECG_TIME_PD_QTC_BAZETT, EResolution.MILLI, "ms"),
	QTC_FRAMINGHAM(ECurveType.Average, Arrays.asList(ECalculatedSignal.QTC_FRAMINGHAM), EVocabulary.MDC_ECG_TIME_PD_QTC_FRAMINGHAM, EResolution.MILLI, "ms"),
	QTC_FRIDERICIA(ECurveType.Average, Arrays.asList(ECalculatedSignal.QTC_FRIDERICIA), EVocabulary.MDC_ECG_TIME_PD_QTC_FREDERICA, EResolution.MILLI, "ms"),
	QTC_HODGES(ECurveType.Average, Arrays.asList(ECalculatedSignal.QTC_HODGES), EVocabulary.MDC_ECG_TIME_PD_QTC_HODGES, EResolution.MILLI, "ms"),
	
	AXIS_P(ECurveType.Average, Arrays.asList(ECalculatedSignal.AXIS_P), EVocabulary.MDC_ECG_ANGLE_P_FRONT, EResolution.NONE, "deg"),
	AXIS_QRS(ECurveType.Average, Arrays.asList(ECalculatedSignal.AXIS_QRS), EVocabulary.MDC_ECG_ANGLE_QRS_FRONT, EResolution.NONE, "deg"),
	AXIS_T(ECurveType.Average, Arrays.asList(ECalculatedSignal.AXIS_T), EVocabulary.MDC_ECG_ANGLE_T_FRONT, EResolution.NONE, "deg"),
	LVH_SOKOLOW_LYON(ECurveType.Average, Arrays.asList(ECalculatedSignal.SOKOLOW_LYON_IDX), EVocabulary.SCH_LVH_SOKOLOW_LYON, EResolution.MICRO, "uV"),
	LVH_CORNELL(ECurveType.Average, Arrays.asList(ECalculatedSignal.CORNELL_VOLTAGE), EVocabulary.SCH_LVH_CORNELL, EResolution.MICRO, "uV"),
	LVH_LEWIS(ECurveType.Average, Arrays.asList(ECalculatedSignal.LEWIS_IDX), EVocabulary.SCH_LVH_LEWIS, EResolution.MICRO, "uV"),
	LVH_ROMHILT_ESTES(ECurveType.Average, Arrays.asList(ECalculatedSignal.ROMHILT_SCORE), EVocabulary.SCH_LVH_ROMHILT_ESTES, EResolution.NONE, ""),
	;

	private final ECurveType curveType;
	private final List<ISignal> signals;
	private final EVocabulary vocabulary;
	private final EResolution resolution;
	private final String unit;

	EMeasurement(final ECurveType curveType, final List<ISignal> signals, final EVocabulary vocabulary, final EResolution resolution, final String unit) {
	    this.curveType = curveType;
	    this.signals = signals;
	    this.vocabulary = vocabulary;
	    this.resolution = resolution;
	    this.unit = unit;
	}
	
	public ECurveType getCurveType() {
		return this.curveType;
	}

	/**
	 * Returns the list built by Arrays.asList itself, not a copy. It is fixed-size, so add or
	 * remove throws UnsupportedOperationException. A set on it would be seen by every later
	 * caller, because each enum constant is shared.
	 */
	public List<ISignal> getSignals() {
		return this.signals;
	}
	
	public EVocabulary getVocabulary() {
		return this.vocabulary;
	}
	
	public EResolution getResolution() {
		return this.resolution;
	}
	
	public String getUnit() {
		return this.unit;
	}

	/**
	 * Scans values() in declaration order and keeps each constant whose curveType is identical to
	 * the argument, then copies the matches into an EnumSet, which iterates in ordinal order. For
	 * example, Rhythm yields {HR, RR_INT}. If nothing matches, for instance when the argument is
	 * null, the list is empty. EnumSet.copyOf then throws IllegalArgumentException, because it
	 * cannot infer the element type from an empty collection that is not an EnumSet.
	 */
	public static Set<EMeasurement> getFromCurveType(final ECurveType curveType) {
		final List<EMeasurement> measurements = new ArrayList<>();
		for (final EMeasurement measurement : values()) {
			if (measurement.curveType == curveType) {
				measurements.add(measurement);
			}
		}

		return EnumSet.copyOf(measurements);
	}

}
