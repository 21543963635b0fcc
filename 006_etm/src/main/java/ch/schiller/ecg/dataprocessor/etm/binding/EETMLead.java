/*
 * Pairs each ETM lead with a numeric lead id and the ECG signal it stands for, and finds a lead
 * from its signal. A static block fills VALUE_MAP once when the enum loads, keyed by signal.
 * fromSignal reads only that map.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public enum EETMLead {

	I(1, EECGSignal.ECG_I),
	II(2, EECGSignal.ECG_II),
	III(3, EECGSignal.ECG_III),
	AVR(4, EECGSignal.ECG_aVR),
	NAVR(5, EECGSignal.ECG_NaVR),
	AVL(6, EECGSignal.ECG_aVL),
	AVF(7, EECGSignal.ECG_aVF),
	V1(8, EECGSignal.ECG_V1),
	V2(9, EECGSignal.ECG_V2),
	V3(10, EECGSignal.ECG_V3),
	V4(11, EECGSignal.ECG_V4),
	V4R(12, EECGSignal.ECG_V4R),
	V5(13, EECGSignal.ECG_V5),
	V5R(14, EECGSignal.ECG_V5R),
	V6(15, EECGSignal.ECG_V6),
	V7(16, EECGSignal.ECG_V7),
	V8(17, EECGSignal.ECG_V8),
	V9(18, EECGSignal.ECG_V9),
	X_FRANK(19, EECGSignal.ECG_X_FRANK),
	/**
	 * X, Y and Z each share one id across their three variants, so getEtmLeadId alone cannot tell
	 * X_FRANK from X_BIPOLAR or X_STD; only the signal separates them.
	 */
	X_BIPOLAR(19, EECGSignal.ECG_X_BIPOLAR),
	X_STD(19, EECGSignal.ECG_X_STD_ECG),
	Y_FRANK(20, EECGSignal.ECG_Y_FRANK),
	Y_BIPOLAR(20, EECGSignal.ECG_Y_BIPOLAR),
	Y_STD(20, EECGSignal.ECG_Y_STD_ECG),
	Z_FRANK(21, EECGSignal.ECG_Z_FRANK),
	Z_BIPOLAR(21, EECGSignal.ECG_Z_BIPOLAR),
	Z_STD(21, EECGSignal.ECG_Z_STD_ECG),
	NEHB_D(22, EECGSignal.ECG_D),
	NEHB_A(23, EECGSignal.ECG_A),
	NEHB_J(24, EECGSignal.ECG_J),
	Z1(25, EECGSignal.ECG_Z1),
	Z2(26, EECGSignal.ECG_Z2),
	Z3(27, EECGSignal.ECG_Z3),
	V3R(42, EECGSignal.ECG_V3R),
	V6R(43, EECGSignal.ECG_V6R),
	A1(44, EECGSignal.ECG_A1),
	A2(45, EECGSignal.ECG_A2),
	A3(46, EECGSignal.ECG_A3),
	EX4(47, EECGSignal.ECG_EXTERN),
	/**
	 * PACEMAKER has no signal, and HashMap accepts a null key, so fromSignal(null) returns
	 * PACEMAKER rather than throwing.
	 */
	PACEMAKER(48, null);
	
	private static final Map<ISignal, EETMLead> VALUE_MAP = new HashMap<>();
	
	static {
		for(EETMLead etmLead : values()) {
			// Each constant carries a different signal, so no put overwrites an earlier entry.
			VALUE_MAP.put(etmLead.getSignal(), etmLead);
		}
	}
	
	private final short etmLeadId;
	private final ISignal signal;
	
	EETMLead(int etmLeadId, ISignal signal) {
		this.etmLeadId = (short) etmLeadId;
		this.signal = signal;
	}
	
	public short getEtmLeadId() {
		return this.etmLeadId;
	}
	
	public ISignal getSignal() {
		return this.signal;
	}
	
	public static EETMLead fromSignal(ISignal signal) {
		EETMLead etmLead = VALUE_MAP.get(signal);
		if(etmLead == null) {
			// Any signal with no constant above ends here with NoSuchElementException instead of a
			// null result.
			throw new NoSuchElementException("No EETMLead for signal " + signal);
		}
		return etmLead;
	}
}
