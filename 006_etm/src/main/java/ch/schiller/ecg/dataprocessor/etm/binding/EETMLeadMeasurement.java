/*
 * Translates lead measurements to and from the numeric measurement ids used on the ETM side. Each
 * constant pairs an id with an ELeadMeasurement. A static block indexes all constants by that
 * measurement in an EnumMap when the enum loads, and fromLeadMeasurement reads only that map.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.ELeadMeasurement;

import java.util.EnumMap;
import java.util.Map;
import java.util.NoSuchElementException;

public enum EETMLeadMeasurement {

	QT_INTV(3, ELeadMeasurement.QT_INTV),
	Q_DUR(4, ELeadMeasurement.Q_DUR),
	R_DUR(5, ELeadMeasurement.R_DUR),
	S_DUR(6, ELeadMeasurement.S_DUR),
	RPR_DUR(7, ELeadMeasurement.RPR_DUR),
	SPR_DUR(8, ELeadMeasurement.SPR_DUR),
	Q_AMPL(9, ELeadMeasurement.Q_AMPL),
	R_AMPL(10, ELeadMeasurement.R_AMPL),
	S_AMPL(11, ELeadMeasurement.S_AMPL),
	RPR_AMPL(12, ELeadMeasurement.RPR_AMPL),
	SPR_AMPL(13, ELeadMeasurement.SPR_AMPL),
	J_AMPL(14, ELeadMeasurement.J_AMPL),
	PPOS_AMPL(15, ELeadMeasurement.PPOS_AMPL),
	PNEG_AMPL(16, ELeadMeasurement.PNEG_AMPL),
	TPOS_AMPL(17, ELeadMeasurement.TPOS_AMPL),
	TNEG_AMPL(18, ELeadMeasurement.TNEG_AMPL),
	ST_SLOPE(19, ELeadMeasurement.ST_SLP),
	/**
	 * Ids are not contiguous and do not follow J-point order: J20, J60 and J80 use 26 to 28, while
	 * J10, J30, J40, J50, J70, J90 and J100 use 50 to 56.
	 */
	J20(26, ELeadMeasurement.J20_AMPL),
	J60(27, ELeadMeasurement.J60_AMPL),
	J80(28, ELeadMeasurement.J80_AMPL),
	J10(50, ELeadMeasurement.J10_AMPL),
	J30(51, ELeadMeasurement.J30_AMPL),
	J40(52, ELeadMeasurement.J40_AMPL),
	J50(53, ELeadMeasurement.J50_AMPL),
	J70(54, ELeadMeasurement.J70_AMPL),
	J90(55, ELeadMeasurement.J90_AMPL),
	J100(56, ELeadMeasurement.J100_AMPL),
	ST_INTEG(60, ELeadMeasurement.ST_INTEG),
	/**
	 * The slope ids run one per step, from 75 for J10_SLP through 84 for J100_SLP.
	 */
	ST_SLOPE10(75, ELeadMeasurement.J10_SLP),
	ST_SLOPE20(76, ELeadMeasurement.J20_SLP),
	ST_SLOPE30(77, ELeadMeasurement.J30_SLP),
	ST_SLOPE40(78, ELeadMeasurement.J40_SLP),
	ST_SLOPE50(79, ELeadMeasurement.J50_SLP),
	ST_SLOPE60(80, ELeadMeasurement.J60_SLP),
	ST_SLOPE70(81, ELeadMeasurement.J70_SLP),
	ST_SLOPE80(82, ELeadMeasurement.J80_SLP),
	ST_SLOPE90(83, ELeadMeasurement.J90_SLP),
	ST_SLOPE100(84, ELeadMeasurement.J100_SLP);
	
	private static final Map<ELeadMeasurement, EETMLeadMeasurement> VALUE_MAP = new EnumMap<>(ELeadMeasurement.class);
	
	static {
		for(EETMLeadMeasurement leadMeasurement : EETMLeadMeasurement.values()) {
			VALUE_MAP.put(leadMeasurement.getMeasurement(), leadMeasurement);
		}
	}
	
	private final ELeadMeasurement measurement;
	private final int measurementId;
	
	EETMLeadMeasurement(int measurementId, ELeadMeasurement measurement) {
		this.measurementId = measurementId;
		this.measurement = measurement;
	}
	
	public ELeadMeasurement getMeasurement() {
		return this.measurement;		
	}
	
	public int getMeasurementId() {
		return this.measurementId;		
	}
	
	public static EETMLeadMeasurement fromLeadMeasurement(ELeadMeasurement leadMeasurement) {
		final EETMLeadMeasurement etmMeasurement = VALUE_MAP.get(leadMeasurement);
		if(etmMeasurement == null) {
			// Any measurement with no constant here, for example CCAA_LEFT_MAIN, lands here. Null
			// lands here too, because EnumMap.get returns null for a null key.
			throw new NoSuchElementException("No ETMMeasurement for lead measurement " + leadMeasurement);
		}
		return etmMeasurement;
	}
	
}
