/*
 * Ties each constant to one ISignal per ECG lead and resolves that link in both directions. Every
 * constant hands 27 signals, in a fixed slot order, to the constructor. The constructor files them
 * in a private HashMap keyed by EECGSignal lead constants, storing the X, Y and Z arguments under
 * three keys each, so each map receives 33 puts. Instance methods go forward from a lead key to
 * the constant's signal. The static methods scan every constant's map to go from a signal back to
 * its constant and lead key. getDisplayName reads a label from a resource bundle in the same
 * package and falls back to the constant name.
 */
package ch.schiller.ecg;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The default non-null rule is only a hint for static analysis tools and is not checked at run
 * time. A null passed to getSignalForLead still reaches HashMap.containsKey, which accepts null
 * and returns false, so the call ends in an IllegalArgumentException whose message ends in "null".
 */
@ParametersAreNonnullByDefault
public enum ELeadMeasurement {
	/**
	 * Each constant lists its 27 signals in exactly the constructor's slot order: I, II, III, aVR,
	 * aVL, aVF, V1 to V9, NaVR, X, Y, Z, D, A, J, V3r to V6r, Ext. The link to a lead is purely
	 * positional. Swapping two arguments silently files a signal under the wrong lead, because the
	 * compiler checks only the count and the ISignal type. Here each slot receives the PPOS_AMPL
	 * signal whose suffix matches that slot.
	 */
	PPOS_AMPL(ECalculatedSignal.PPOS_AMPL_I, ECalculatedSignal.PPOS_AMPL_II, ECalculatedSignal.PPOS_AMPL_III,
			ECalculatedSignal.PPOS_AMPL_aVR, ECalculatedSignal.PPOS_AMPL_aVL, ECalculatedSignal.PPOS_AMPL_aVF,
			ECalculatedSignal.PPOS_AMPL_V1, ECalculatedSignal.PPOS_AMPL_V2, ECalculatedSignal.PPOS_AMPL_V3,
			ECalculatedSignal.PPOS_AMPL_V4, ECalculatedSignal.PPOS_AMPL_V5, ECalculatedSignal.PPOS_AMPL_V6,
			ECalculatedSignal.PPOS_AMPL_V7, ECalculatedSignal.PPOS_AMPL_V8, ECalculatedSignal.PPOS_AMPL_V9,
			ECalculatedSignal.PPOS_AMPL_NaVR, ECalculatedSignal.PPOS_AMPL_X, ECalculatedSignal.PPOS_AMPL_Y,
			ECalculatedSignal.PPOS_AMPL_Z, ECalculatedSignal.PPOS_AMPL_D, ECalculatedSignal.PPOS_AMPL_A,
			ECalculatedSignal.PPOS_AMPL_J, ECalculatedSignal.PPOS_AMPL_V3r, ECalculatedSignal.PPOS_AMPL_V4r,
			ECalculatedSignal.PPOS_AMPL_V5r, ECalculatedSignal.PPOS_AMPL_V6r, ECalculatedSignal.PPOS_AMPL_Ext),

	/**
	 * Q_AMPL and Q_DUR follow the same 27-slot pattern with their own signals. If one signal were
	 * listed under two constants, getLeadMeasurement would always return the one declared first,
	 * and the later one could never be found by reverse lookup.
	 */
	Q_AMPL(ECalculatedSignal.Q_AMPL_I, ECalculatedSignal.Q_AMPL_II, ECalculatedSignal.Q_AMPL_III,
			ECalculatedSignal.Q_AMPL_aVR, ECalculatedSignal.Q_AMPL_aVL, ECalculatedSignal.Q_AMPL_aVF,
			ECalculatedSignal.Q_AMPL_V1, ECalculatedSignal.Q_AMPL_V2, ECalculatedSignal.Q_AMPL_V3,
			ECalculatedSignal.Q_AMPL_V4, ECalculatedSignal.Q_AMPL_V5, ECalculatedSignal.Q_AMPL_V6,
			ECalculatedSignal.Q_AMPL_V7, ECalculatedSignal.Q_AMPL_V8, ECalculatedSignal.Q_AMPL_V9,
			ECalculatedSignal.Q_AMPL_NaVR, ECalculatedSignal.Q_AMPL_X, ECalculatedSignal.Q_AMPL_Y,
			ECalculatedSignal.Q_AMPL_Z, ECalculatedSignal.Q_AMPL_D, ECalculatedSignal.Q_AMPL_A,
			ECalculatedSignal.Q_AMPL_J, ECalculatedSignal.Q_AMPL_V3r, ECalculatedSignal.Q_AMPL_V4r,
			ECalculatedSignal.Q_AMPL_V5r, ECalculatedSignal.Q_AMPL_V6r, ECalculatedSignal.Q_AMPL_Ext),

	Q_DUR(ECalculatedSignal.Q_DUR_I, ECalculatedSignal.Q_DUR_II, ECalculatedSignal.Q_DUR_III,
			ECalculatedSignal.Q_DUR_aVR, ECalculatedSignal.Q_DUR_aVL, ECalculatedSignal.Q_DUR_aVF,
			ECalculatedSignal.Q_DUR_V1, ECalculatedSignal.Q_DUR_V2, ECalculatedSignal.Q_DUR_V3,
			ECalculatedSignal.Q_DUR_V4, ECalculatedSignal.Q_DUR_V5, ECalculatedSignal.Q_DUR_V6,
			ECalculatedSignal.Q_DUR_V7, ECalculatedSignal.Q_DUR_V8, ECalculatedSignal.Q_DUR_V9,
			ECalculatedSignal.Q_DUR_NaVR, ECalculatedSignal.Q_DUR_X, ECalculatedSignal.Q_DUR_Y,
			ECalculatedSignal.Q_DUR_Z, ECalculatedSignal.Q_DUR_D, ECalculatedSignal.Q_DUR_A,
			ECalculatedSignal.Q_DUR_J, ECalculatedSignal.Q_DUR_V3r, ECalculatedSignal.Q_DUR_V4r,
			ECalculatedSignal.Q_DUR_V5r, ECalculatedSignal.Q_DUR_V6r, ECalculatedSignal.Q_DUR_Ext),

	/**
	 * Declaration order fixes ordinal() and the order of values(), and both static search methods
	 * walk that order. Moving a constant changes which constant wins when a value is shared. It
	 * also changes how many maps are scanned before a match.
	 */
	QT_INTV(ECalculatedSignal.QT_INTV_I, ECalculatedSignal.QT_INTV_II, ECalculatedSignal.QT_INTV_III,
			ECalculatedSignal.QT_INTV_aVR, ECalculatedSignal.QT_INTV_aVL, ECalculatedSignal.QT_INTV_aVF,
			ECalculatedSignal.QT_INTV_V1, ECalculatedSignal.QT_INTV_V2, ECalculatedSignal.QT_INTV_V3,
			ECalculatedSignal.QT_INTV_V4, ECalculatedSignal.QT_INTV_V5, ECalculatedSignal.QT_INTV_V6,
			ECalculatedSignal.QT_INTV_V7, ECalculatedSignal.QT_INTV_V8, ECalculatedSignal.QT_INTV_V9,
			ECalculatedSignal.QT_INTV_NaVR, ECalculatedSignal.QT_INTV_X, ECalculatedSignal.QT_INTV_Y,
			ECalculatedSignal.QT_INTV_Z, ECalculatedSignal.QT_INTV_D, ECalculatedSignal.QT_INTV_A,
			ECalculatedSignal.QT_INTV_J, ECalculatedSignal.QT_INTV_V3r, ECalculatedSignal.QT_INTV_V4r,
			ECalculatedSignal.QT_INTV_V5r, ECalculatedSignal.QT_INTV_V6r, ECalculatedSignal.QT_INTV_Ext),

	/**
	 * Worked reverse lookup: getLeadMeasurement(ECalculatedSignal.R_AMPL_aVL) tests PPOS_AMPL,
	 * Q_AMPL, Q_DUR and QT_INTV without a match and returns R_AMPL as the fifth constant. getLead
	 * then searches R_AMPL's entries and returns EECGSignal.ECG_aVL.
	 */
	R_AMPL(ECalculatedSignal.R_AMPL_I, ECalculatedSignal.R_AMPL_II, ECalculatedSignal.R_AMPL_III,
			ECalculatedSignal.R_AMPL_aVR, ECalculatedSignal.R_AMPL_aVL, ECalculatedSignal.R_AMPL_aVF,
			ECalculatedSignal.R_AMPL_V1, ECalculatedSignal.R_AMPL_V2, ECalculatedSignal.R_AMPL_V3,
			ECalculatedSignal.R_AMPL_V4, ECalculatedSignal.R_AMPL_V5, ECalculatedSignal.R_AMPL_V6,
			ECalculatedSignal.R_AMPL_V7, ECalculatedSignal.R_AMPL_V8, ECalculatedSignal.R_AMPL_V9,
			ECalculatedSignal.R_AMPL_NaVR, ECalculatedSignal.R_AMPL_X, ECalculatedSignal.R_AMPL_Y,
			ECalculatedSignal.R_AMPL_Z, ECalculatedSignal.R_AMPL_D, ECalculatedSignal.R_AMPL_A,
			ECalculatedSignal.R_AMPL_J, ECalculatedSignal.R_AMPL_V3r, ECalculatedSignal.R_AMPL_V4r,
			ECalculatedSignal.R_AMPL_V5r, ECalculatedSignal.R_AMPL_V6r, ECalculatedSignal.R_AMPL_Ext),

	R_DUR(ECalculatedSignal.R_DUR_I, ECalculatedSignal.R_DUR_II, ECalculatedSignal.R_DUR_III,
			ECalculatedSignal.R_DUR_aVR, ECalculatedSignal.R_DUR_aVL, ECalculatedSignal.R_DUR_aVF,
			ECalculatedSignal.R_DUR_V1, ECalculatedSignal.R_DUR_V2, ECalculatedSignal.R_DUR_V3,
			ECalculatedSignal.R_DUR_V4, ECalculatedSignal.R_DUR_V5, ECalculatedSignal.R_DUR_V6,
			ECalculatedSignal.R_DUR_V7, ECalculatedSignal.R_DUR_V8, ECalculatedSignal.R_DUR_V9,
			ECalculatedSignal.R_DUR_NaVR, ECalculatedSignal.R_DUR_X, ECalculatedSignal.R_DUR_Y,
			ECalculatedSignal.R_DUR_Z, ECalculatedSignal.R_DUR_D, ECalculatedSignal.R_DUR_A,
			ECalculatedSignal.R_DUR_J, ECalculatedSignal.R_DUR_V3r, ECalculatedSignal.R_DUR_V4r,
			ECalculatedSignal.R_DUR_V5r, ECalculatedSignal.R_DUR_V6r, ECalculatedSignal.R_DUR_Ext),

	S_AMPL(ECalculatedSignal.S_AMPL_I, ECalculatedSignal.S_AMPL_II, ECalculatedSignal.S_AMPL_III,
			ECalculatedSignal.S_AMPL_aVR, ECalculatedSignal.S_AMPL_aVL, ECalculatedSignal.S_AMPL_aVF,
			ECalculatedSignal.S_AMPL_V1, ECalculatedSignal.S_AMPL_V2, ECalculatedSignal.S_AMPL_V3,
			ECalculatedSignal.S_AMPL_V4, ECalculatedSignal.S_AMPL_V5, ECalculatedSignal.S_AMPL_V6,
			ECalculatedSignal.S_AMPL_V7, ECalculatedSignal.S_AMPL_V8, ECalculatedSignal.S_AMPL_V9,
			ECalculatedSignal.S_AMPL_NaVR, ECalculatedSignal.S_AMPL_X, ECalculatedSignal.S_AMPL_Y,
			ECalculatedSignal.S_AMPL_Z, ECalculatedSignal.S_AMPL_D, ECalculatedSignal.S_AMPL_A,
			ECalculatedSignal.S_AMPL_J, ECalculatedSignal.S_AMPL_V3r, ECalculatedSignal.S_AMPL_V4r,
			ECalculatedSignal.S_AMPL_V5r, ECalculatedSignal.S_AMPL_V6r, ECalculatedSignal.S_AMPL_Ext),

	S_DUR(ECalculatedSignal.S_DUR_I, ECalculatedSignal.S_DUR_II, ECalculatedSignal.S_DUR_III,
			ECalculatedSignal.S_DUR_aVR, ECalculatedSignal.S_DUR_aVL, ECalculatedSignal.S_DUR_aVF,
			ECalculatedSignal.S_DUR_V1, ECalculatedSignal.S_DUR_V2, ECalculatedSignal.S_DUR_V3,
			ECalculatedSignal.S_DUR_V4, ECalculatedSignal.S_DUR_V5, ECalculatedSignal.S_DUR_V6,
			ECalculatedSignal.S_DUR_V7, ECalculatedSignal.S_DUR_V8, ECalculatedSignal.S_DUR_V9,
			ECalculatedSignal.S_DUR_NaVR, ECalculatedSignal.S_DUR_X, ECalculatedSignal.S_DUR_Y,
			ECalculatedSignal.S_DUR_Z, ECalculatedSignal.S_DUR_D, ECalculatedSignal.S_DUR_A,
			ECalculatedSignal.S_DUR_J, ECalculatedSignal.S_DUR_V3r, ECalculatedSignal.S_DUR_V4r,
			ECalculatedSignal.S_DUR_V5r, ECalculatedSignal.S_DUR_V6r, ECalculatedSignal.S_DUR_Ext),

	/**
	 * RPR_AMPL, SPR_DUR and the other names only select the matching ECalculatedSignal constants.
	 * Nothing in this enum computes, scales or checks the values those signals carry.
	 */
	RPR_AMPL(ECalculatedSignal.RPR_AMPL_I, ECalculatedSignal.RPR_AMPL_II, ECalculatedSignal.RPR_AMPL_III,
			ECalculatedSignal.RPR_AMPL_aVR, ECalculatedSignal.RPR_AMPL_aVL, ECalculatedSignal.RPR_AMPL_aVF,
			ECalculatedSignal.RPR_AMPL_V1, ECalculatedSignal.RPR_AMPL_V2, ECalculatedSignal.RPR_AMPL_V3,
			ECalculatedSignal.RPR_AMPL_V4, ECalculatedSignal.RPR_AMPL_V5, ECalculatedSignal.RPR_AMPL_V6,
			ECalculatedSignal.RPR_AMPL_V7, ECalculatedSignal.RPR_AMPL_V8, ECalculatedSignal.RPR_AMPL_V9,
			ECalculatedSignal.RPR_AMPL_NaVR, ECalculatedSignal.RPR_AMPL_X, ECalculatedSignal.RPR_AMPL_Y,
			ECalculatedSignal.RPR_AMPL_Z, ECalculatedSignal.RPR_AMPL_D, ECalculatedSignal.RPR_AMPL_A,
			ECalculatedSignal.RPR_AMPL_J, ECalculatedSignal.RPR_AMPL_V3r, ECalculatedSignal.RPR_AMPL_V4r,
			ECalculatedSignal.RPR_AMPL_V5r, ECalculatedSignal.RPR_AMPL_V6r, ECalculatedSignal.RPR_AMPL_Ext),

	RPR_DUR(ECalculatedSignal.RPR_DUR_I, ECalculatedSignal.RPR_DUR_II, ECalculatedSignal.RPR_DUR_III,
			ECalculatedSignal.RPR_DUR_aVR, ECalculatedSignal.RPR_DUR_aVL, ECalculatedSignal.RPR_DUR_aVF,
			ECalculatedSignal.RPR_DUR_V1, ECalculatedSignal.RPR_DUR_V2, ECalculatedSignal.RPR_DUR_V3,
			ECalculatedSignal.RPR_DUR_V4, ECalculatedSignal.RPR_DUR_V5, ECalculatedSignal.RPR_DUR_V6,
			ECalculatedSignal.RPR_DUR_V7, ECalculatedSignal.RPR_DUR_V8, ECalculatedSignal.RPR_DUR_V9,
			ECalculatedSignal.RPR_DUR_NaVR, ECalculatedSignal.RPR_DUR_X, ECalculatedSignal.RPR_DUR_Y,
			ECalculatedSignal.RPR_DUR_Z, ECalculatedSignal.RPR_DUR_D, ECalculatedSignal.RPR_DUR_A,
			ECalculatedSignal.RPR_DUR_J, ECalculatedSignal.RPR_DUR_V3r, ECalculatedSignal.RPR_DUR_V4r,
			ECalculatedSignal.RPR_DUR_V5r, ECalculatedSignal.RPR_DUR_V6r, ECalculatedSignal.RPR_DUR_Ext),

	SPR_AMPL(ECalculatedSignal.SPR_AMPL_I, ECalculatedSignal.SPR_AMPL_II, ECalculatedSignal.SPR_AMPL_III,
			ECalculatedSignal.SPR_AMPL_aVR, ECalculatedSignal.SPR_AMPL_aVL, ECalculatedSignal.SPR_AMPL_aVF,
			ECalculatedSignal.SPR_AMPL_V1, ECalculatedSignal.SPR_AMPL_V2, ECalculatedSignal.SPR_AMPL_V3,
			ECalculatedSignal.SPR_AMPL_V4, ECalculatedSignal.SPR_AMPL_V5, ECalculatedSignal.SPR_AMPL_V6,
			ECalculatedSignal.SPR_AMPL_V7, ECalculatedSignal.SPR_AMPL_V8, ECalculatedSignal.SPR_AMPL_V9,
			ECalculatedSignal.SPR_AMPL_NaVR, ECalculatedSignal.SPR_AMPL_X, ECalculatedSignal.SPR_AMPL_Y,
			ECalculatedSignal.SPR_AMPL_Z, ECalculatedSignal.SPR_AMPL_D, ECalculatedSignal.SPR_AMPL_A,
			ECalculatedSignal.SPR_AMPL_J, ECalculatedSignal.SPR_AMPL_V3r, ECalculatedSignal.SPR_AMPL_V4r,
			ECalculatedSignal.SPR_AMPL_V5r, ECalculatedSignal.SPR_AMPL_V6r, ECalculatedSignal.SPR_AMPL_Ext),

	SPR_DUR(ECalculatedSignal.SPR_DUR_I, ECalculatedSignal.SPR_DUR_II, ECalculatedSignal.SPR_DUR_III,
			ECalculatedSignal.SPR_DUR_aVR, ECalculatedSignal.SPR_DUR_aVL, ECalculatedSignal.SPR_DUR_aVF,
			ECalculatedSignal.SPR_DUR_V1, ECalculatedSignal.SPR_DUR_V2, ECalculatedSignal.SPR_DUR_V3,
			ECalculatedSignal.SPR_DUR_V4, ECalculatedSignal.SPR_DUR_V5, ECalculatedSignal.SPR_DUR_V6,
			ECalculatedSignal.SPR_DUR_V7, ECalculatedSignal.SPR_DUR_V8, ECalculatedSignal.SPR_DUR_V9,
			ECalculatedSignal.SPR_DUR_NaVR, ECalculatedSignal.SPR_DUR_X, ECalculatedSignal.SPR_DUR_Y,
			ECalculatedSignal.SPR_DUR_Z, ECalculatedSignal.SPR_DUR_D, ECalculatedSignal.SPR_DUR_A,
			ECalculatedSignal.SPR_DUR_J, ECalculatedSignal.SPR_DUR_V3r, ECalculatedSignal.SPR_DUR_V4r,
			ECalculatedSignal.SPR_DUR_V5r, ECalculatedSignal.SPR_DUR_V6r, ECalculatedSignal.SPR_DUR_Ext),

	/**
	 * For TPOS_AMPL, getAllLeadSpecificSignals yields 33 elements but only 27 distinct signals.
	 * TPOS_AMPL_X, TPOS_AMPL_Y and TPOS_AMPL_Z each appear three times, because the constructor
	 * files each of them under three keys.
	 */
	TPOS_AMPL(ECalculatedSignal.TPOS_AMPL_I, ECalculatedSignal.TPOS_AMPL_II, ECalculatedSignal.TPOS_AMPL_III,
			ECalculatedSignal.TPOS_AMPL_aVR, ECalculatedSignal.TPOS_AMPL_aVL, ECalculatedSignal.TPOS_AMPL_aVF,
			ECalculatedSignal.TPOS_AMPL_V1, ECalculatedSignal.TPOS_AMPL_V2, ECalculatedSignal.TPOS_AMPL_V3,
			ECalculatedSignal.TPOS_AMPL_V4, ECalculatedSignal.TPOS_AMPL_V5, ECalculatedSignal.TPOS_AMPL_V6,
			ECalculatedSignal.TPOS_AMPL_V7, ECalculatedSignal.TPOS_AMPL_V8, ECalculatedSignal.TPOS_AMPL_V9,
			ECalculatedSignal.TPOS_AMPL_NaVR, ECalculatedSignal.TPOS_AMPL_X, ECalculatedSignal.TPOS_AMPL_Y,
			ECalculatedSignal.TPOS_AMPL_Z, ECalculatedSignal.TPOS_AMPL_D, ECalculatedSignal.TPOS_AMPL_A,
			ECalculatedSignal.TPOS_AMPL_J, ECalculatedSignal.TPOS_AMPL_V3r, ECalculatedSignal.TPOS_AMPL_V4r,
			ECalculatedSignal.TPOS_AMPL_V5r, ECalculatedSignal.TPOS_AMPL_V6r, ECalculatedSignal.TPOS_AMPL_Ext),

	TNEG_AMPL(ECalculatedSignal.TNEG_AMPL_I, ECalculatedSignal.TNEG_AMPL_II, ECalculatedSignal.TNEG_AMPL_III,
			ECalculatedSignal.TNEG_AMPL_aVR, ECalculatedSignal.TNEG_AMPL_aVL, ECalculatedSignal.TNEG_AMPL_aVF,
			ECalculatedSignal.TNEG_AMPL_V1, ECalculatedSignal.TNEG_AMPL_V2, ECalculatedSignal.TNEG_AMPL_V3,
			ECalculatedSignal.TNEG_AMPL_V4, ECalculatedSignal.TNEG_AMPL_V5, ECalculatedSignal.TNEG_AMPL_V6,
			ECalculatedSignal.TNEG_AMPL_V7, ECalculatedSignal.TNEG_AMPL_V8, ECalculatedSignal.TNEG_AMPL_V9,
			ECalculatedSignal.TNEG_AMPL_NaVR, ECalculatedSignal.TNEG_AMPL_X, ECalculatedSignal.TNEG_AMPL_Y,
			ECalculatedSignal.TNEG_AMPL_Z, ECalculatedSignal.TNEG_AMPL_D, ECalculatedSignal.TNEG_AMPL_A,
			ECalculatedSignal.TNEG_AMPL_J, ECalculatedSignal.TNEG_AMPL_V3r, ECalculatedSignal.TNEG_AMPL_V4r,
			ECalculatedSignal.TNEG_AMPL_V5r, ECalculatedSignal.TNEG_AMPL_V6r, ECalculatedSignal.TNEG_AMPL_Ext),

	J_AMPL(ECalculatedSignal.J_AMPL_I, ECalculatedSignal.J_AMPL_II, ECalculatedSignal.J_AMPL_III,
			ECalculatedSignal.J_AMPL_aVR, ECalculatedSignal.J_AMPL_aVL, ECalculatedSignal.J_AMPL_aVF,
			ECalculatedSignal.J_AMPL_V1, ECalculatedSignal.J_AMPL_V2, ECalculatedSignal.J_AMPL_V3,
			ECalculatedSignal.J_AMPL_V4, ECalculatedSignal.J_AMPL_V5, ECalculatedSignal.J_AMPL_V6,
			ECalculatedSignal.J_AMPL_V7, ECalculatedSignal.J_AMPL_V8, ECalculatedSignal.J_AMPL_V9,
			ECalculatedSignal.J_AMPL_NaVR, ECalculatedSignal.J_AMPL_X, ECalculatedSignal.J_AMPL_Y,
			ECalculatedSignal.J_AMPL_Z, ECalculatedSignal.J_AMPL_D, ECalculatedSignal.J_AMPL_A,
			ECalculatedSignal.J_AMPL_J, ECalculatedSignal.J_AMPL_V3r, ECalculatedSignal.J_AMPL_V4r,
			ECalculatedSignal.J_AMPL_V5r, ECalculatedSignal.J_AMPL_V6r, ECalculatedSignal.J_AMPL_Ext),

	ST_SLP(ECalculatedSignal.ST_SLP_I, ECalculatedSignal.ST_SLP_II, ECalculatedSignal.ST_SLP_III,
			ECalculatedSignal.ST_SLP_aVR, ECalculatedSignal.ST_SLP_aVL, ECalculatedSignal.ST_SLP_aVF,
			ECalculatedSignal.ST_SLP_V1, ECalculatedSignal.ST_SLP_V2, ECalculatedSignal.ST_SLP_V3,
			ECalculatedSignal.ST_SLP_V4, ECalculatedSignal.ST_SLP_V5, ECalculatedSignal.ST_SLP_V6,
			ECalculatedSignal.ST_SLP_V7, ECalculatedSignal.ST_SLP_V8, ECalculatedSignal.ST_SLP_V9,
			ECalculatedSignal.ST_SLP_NaVR, ECalculatedSignal.ST_SLP_X, ECalculatedSignal.ST_SLP_Y,
			ECalculatedSignal.ST_SLP_Z, ECalculatedSignal.ST_SLP_D, ECalculatedSignal.ST_SLP_A,
			ECalculatedSignal.ST_SLP_J, ECalculatedSignal.ST_SLP_V3r, ECalculatedSignal.ST_SLP_V4r,
			ECalculatedSignal.ST_SLP_V5r, ECalculatedSignal.ST_SLP_V6r, ECalculatedSignal.ST_SLP_Ext),

	PNEG_AMPL(ECalculatedSignal.PNEG_AMPL_I, ECalculatedSignal.PNEG_AMPL_II, ECalculatedSignal.PNEG_AMPL_III,
			ECalculatedSignal.PNEG_AMPL_aVR, ECalculatedSignal.PNEG_AMPL_aVL, ECalculatedSignal.PNEG_AMPL_aVF,
			ECalculatedSignal.PNEG_AMPL_V1, ECalculatedSignal.PNEG_AMPL_V2, ECalculatedSignal.PNEG_AMPL_V3,
			ECalculatedSignal.PNEG_AMPL_V4, ECalculatedSignal.PNEG_AMPL_V5, ECalculatedSignal.PNEG_AMPL_V6,
			ECalculatedSignal.PNEG_AMPL_V7, ECalculatedSignal.PNEG_AMPL_V8, ECalculatedSignal.PNEG_AMPL_V9,
			ECalculatedSignal.PNEG_AMPL_NaVR, ECalculatedSignal.PNEG_AMPL_X, ECalculatedSignal.PNEG_AMPL_Y,
			ECalculatedSignal.PNEG_AMPL_Z, ECalculatedSignal.PNEG_AMPL_D, ECalculatedSignal.PNEG_AMPL_A,
			ECalculatedSignal.PNEG_AMPL_J, ECalculatedSignal.PNEG_AMPL_V3r, ECalculatedSignal.PNEG_AMPL_V4r,
			ECalculatedSignal.PNEG_AMPL_V5r, ECalculatedSignal.PNEG_AMPL_V6r, ECalculatedSignal.PNEG_AMPL_Ext),

	ST_INTEG(ECalculatedSignal.ST_INTEG_I, ECalculatedSignal.ST_INTEG_II, ECalculatedSignal.ST_INTEG_III,
			ECalculatedSignal.ST_INTEG_aVR, ECalculatedSignal.ST_INTEG_aVL, ECalculatedSignal.ST_INTEG_aVF,
			ECalculatedSignal.ST_INTEG_V1, ECalculatedSignal.ST_INTEG_V2, ECalculatedSignal.ST_INTEG_V3,
			ECalculatedSignal.ST_INTEG_V4, ECalculatedSignal.ST_INTEG_V5, ECalculatedSignal.ST_INTEG_V6,
			ECalculatedSignal.ST_INTEG_V7, ECalculatedSignal.ST_INTEG_V8, ECalculatedSignal.ST_INTEG_V9,
			ECalculatedSignal.ST_INTEG_NaVR, ECalculatedSignal.ST_INTEG_X, ECalculatedSignal.ST_INTEG_Y,
			ECalculatedSignal.ST_INTEG_Z, ECalculatedSignal.ST_INTEG_D, ECalculatedSignal.ST_INTEG_A,
			ECalculatedSignal.ST_INTEG_J, ECalculatedSignal.ST_INTEG_V3r, ECalculatedSignal.ST_INTEG_V4r,
			ECalculatedSignal.ST_INTEG_V5r, ECalculatedSignal.ST_INTEG_V6r, ECalculatedSignal.ST_INTEG_Ext),

	/**
	 * J10_AMPL through J100_AMPL are ten separate constants, one for each step of 10 in the name,
	 * and each carries its own 27 signals. Nothing here relates them by number, so code that walks
	 * the series must name each constant.
	 */
	J10_AMPL(ECalculatedSignal.J10_AMPL_I, ECalculatedSignal.J10_AMPL_II, ECalculatedSignal.J10_AMPL_III,
			ECalculatedSignal.J10_AMPL_aVR, ECalculatedSignal.J10_AMPL_aVL, ECalculatedSignal.J10_AMPL_aVF,
			ECalculatedSignal.J10_AMPL_V1, ECalculatedSignal.J10_AMPL_V2, ECalculatedSignal.J10_AMPL_V3,
			ECalculatedSignal.J10_AMPL_V4, ECalculatedSignal.J10_AMPL_V5, ECalculatedSignal.J10_AMPL_V6,
			ECalculatedSignal.J10_AMPL_V7, ECalculatedSignal.J10_AMPL_V8, ECalculatedSignal.J10_AMPL_V9,
			ECalculatedSignal.J10_AMPL_NaVR, ECalculatedSignal.J10_AMPL_X, ECalculatedSignal.J10_AMPL_Y,
			ECalculatedSignal.J10_AMPL_Z, ECalculatedSignal.J10_AMPL_D, ECalculatedSignal.J10_AMPL_A,
			ECalculatedSignal.J10_AMPL_J, ECalculatedSignal.J10_AMPL_V3r, ECalculatedSignal.J10_AMPL_V4r,
			ECalculatedSignal.J10_AMPL_V5r, ECalculatedSignal.J10_AMPL_V6r, ECalculatedSignal.J10_AMPL_Ext),

	J20_AMPL(ECalculatedSignal.J20_AMPL_I, ECalculatedSignal.J20_AMPL_II, ECalculatedSignal.J20_AMPL_III,
			ECalculatedSignal.J20_AMPL_aVR, ECalculatedSignal.J20_AMPL_aVL, ECalculatedSignal.J20_AMPL_aVF,
			ECalculatedSignal.J20_AMPL_V1, ECalculatedSignal.J20_AMPL_V2, ECalculatedSignal.J20_AMPL_V3,
			ECalculatedSignal.J20_AMPL_V4, ECalculatedSignal.J20_AMPL_V5, ECalculatedSignal.J20_AMPL_V6,
			ECalculatedSignal.J20_AMPL_V7, ECalculatedSignal.J20_AMPL_V8, ECalculatedSignal.J20_AMPL_V9,
			ECalculatedSignal.J20_AMPL_NaVR, ECalculatedSignal.J20_AMPL_X, ECalculatedSignal.J20_AMPL_Y,
			ECalculatedSignal.J20_AMPL_Z, ECalculatedSignal.J20_AMPL_D, ECalculatedSignal.J20_AMPL_A,
			ECalculatedSignal.J20_AMPL_J, ECalculatedSignal.J20_AMPL_V3r, ECalculatedSignal.J20_AMPL_V4r,
			ECalculatedSignal.J20_AMPL_V5r, ECalculatedSignal.J20_AMPL_V6r, ECalculatedSignal.J20_AMPL_Ext),

	J30_AMPL(ECalculatedSignal.J30_AMPL_I, ECalculatedSignal.J30_AMPL_II, ECalculatedSignal.J30_AMPL_III,
			ECalculatedSignal.J30_AMPL_aVR, ECalculatedSignal.J30_AMPL_aVL, ECalculatedSignal.J30_AMPL_aVF,
			ECalculatedSignal.J30_AMPL_V1, ECalculatedSignal.J30_AMPL_V2, ECalculatedSignal.J30_AMPL_V3,
			ECalculatedSignal.J30_AMPL_V4, ECalculatedSignal.J30_AMPL_V5, ECalculatedSignal.J30_AMPL_V6,
			ECalculatedSignal.J30_AMPL_V7, ECalculatedSignal.J30_AMPL_V8, ECalculatedSignal.J30_AMPL_V9,
			ECalculatedSignal.J30_AMPL_NaVR, ECalculatedSignal.J30_AMPL_X, ECalculatedSignal.J30_AMPL_Y,
			ECalculatedSignal.J30_AMPL_Z, ECalculatedSignal.J30_AMPL_D, ECalculatedSignal.J30_AMPL_A,
			ECalculatedSignal.J30_AMPL_J, ECalculatedSignal.J30_AMPL_V3r, ECalculatedSignal.J30_AMPL_V4r,
			ECalculatedSignal.J30_AMPL_V5r, ECalculatedSignal.J30_AMPL_V6r, ECalculatedSignal.J30_AMPL_Ext),

	J40_AMPL(ECalculatedSignal.J40_AMPL_I, ECalculatedSignal.J40_AMPL_II, ECalculatedSignal.J40_AMPL_III,
			ECalculatedSignal.J40_AMPL_aVR, ECalculatedSignal.J40_AMPL_aVL, ECalculatedSignal.J40_AMPL_aVF,
			ECalculatedSignal.J40_AMPL_V1, ECalculatedSignal.J40_AMPL_V2, ECalculatedSignal.J40_AMPL_V3,
			ECalculatedSignal.J40_AMPL_V4, ECalculatedSignal.J40_AMPL_V5, ECalculatedSignal.J40_AMPL_V6,
			ECalculatedSignal.J40_AMPL_V7, ECalculatedSignal.J40_AMPL_V8, ECalculatedSignal.J40_AMPL_V9,
			ECalculatedSignal.J40_AMPL_NaVR, ECalculatedSignal.J40_AMPL_X, ECalculatedSignal.J40_AMPL_Y,
			ECalculatedSignal.J40_AMPL_Z, ECalculatedSignal.J40_AMPL_D, ECalculatedSignal.J40_AMPL_A,
			ECalculatedSignal.J40_AMPL_J, ECalculatedSignal.J40_AMPL_V3r, ECalculatedSignal.J40_AMPL_V4r,
			ECalculatedSignal.J40_AMPL_V5r, ECalculatedSignal.J40_AMPL_V6r, ECalculatedSignal.J40_AMPL_Ext),

	J50_AMPL(ECalculatedSignal.J50_AMPL_I, ECalculatedSignal.J50_AMPL_II, ECalculatedSignal.J50_AMPL_III,
			ECalculatedSignal.J50_AMPL_aVR, ECalculatedSignal.J50_AMPL_aVL, ECalculatedSignal.J50_AMPL_aVF,
			ECalculatedSignal.J50_AMPL_V1, ECalculatedSignal.J50_AMPL_V2, ECalculatedSignal.J50_AMPL_V3,
			ECalculatedSignal.J50_AMPL_V4, ECalculatedSignal.J50_AMPL_V5, ECalculatedSignal.J50_AMPL_V6,
			ECalculatedSignal.J50_AMPL_V7, ECalculatedSignal.J50_AMPL_V8, ECalculatedSignal.J50_AMPL_V9,
			ECalculatedSignal.J50_AMPL_NaVR, ECalculatedSignal.J50_AMPL_X, ECalculatedSignal.J50_AMPL_Y,
			ECalculatedSignal.J50_AMPL_Z, ECalculatedSignal.J50_AMPL_D, ECalculatedSignal.J50_AMPL_A,
			ECalculatedSignal.J50_AMPL_J, ECalculatedSignal.J50_AMPL_V3r, ECalculatedSignal.J50_AMPL_V4r,
			ECalculatedSignal.J50_AMPL_V5r, ECalculatedSignal.J50_AMPL_V6r, ECalculatedSignal.J50_AMPL_Ext),

	J60_AMPL(ECalculatedSignal.J60_AMPL_I, ECalculatedSignal.J60_AMPL_II, ECalculatedSignal.J60_AMPL_III,
			ECalculatedSignal.J60_AMPL_aVR, ECalculatedSignal.J60_AMPL_aVL, ECalculatedSignal.J60_AMPL_aVF,
			ECalculatedSignal.J60_AMPL_V1, ECalculatedSignal.J60_AMPL_V2, ECalculatedSignal.J60_AMPL_V3,
			ECalculatedSignal.J60_AMPL_V4, ECalculatedSignal.J60_AMPL_V5, ECalculatedSignal.J60_AMPL_V6,
			ECalculatedSignal.J60_AMPL_V7, ECalculatedSignal.J60_AMPL_V8, ECalculatedSignal.J60_AMPL_V9,
			ECalculatedSignal.J60_AMPL_NaVR, ECalculatedSignal.J60_AMPL_X, ECalculatedSignal.J60_AMPL_Y,
			ECalculatedSignal.J60_AMPL_Z, ECalculatedSignal.J60_AMPL_D, ECalculatedSignal.J60_AMPL_A,
			ECalculatedSignal.J60_AMPL_J, ECalculatedSignal.J60_AMPL_V3r, ECalculatedSignal.J60_AMPL_V4r,
			ECalculatedSignal.J60_AMPL_V5r, ECalculatedSignal.J60_AMPL_V6r, ECalculatedSignal.J60_AMPL_Ext),

	J70_AMPL(ECalculatedSignal.J70_AMPL_I, ECalculatedSignal.J70_AMPL_II, ECalculatedSignal.J70_AMPL_III,
			ECalculatedSignal.J70_AMPL_aVR, ECalculatedSignal.J70_AMPL_aVL, ECalculatedSignal.J70_AMPL_aVF,
			ECalculatedSignal.J70_AMPL_V1, ECalculatedSignal.J70_AMPL_V2, ECalculatedSignal.J70_AMPL_V3,
			ECalculatedSignal.J70_AMPL_V4, ECalculatedSignal.J70_AMPL_V5, ECalculatedSignal.J70_AMPL_V6,
			ECalculatedSignal.J70_AMPL_V7, ECalculatedSignal.J70_AMPL_V8, ECalculatedSignal.J70_AMPL_V9,
			ECalculatedSignal.J70_AMPL_NaVR, ECalculatedSignal.J70_AMPL_X, ECalculatedSignal.J70_AMPL_Y,
			ECalculatedSignal.J70_AMPL_Z, ECalculatedSignal.J70_AMPL_D, ECalculatedSignal.J70_AMPL_A,
			ECalculatedSignal.J70_AMPL_J, ECalculatedSignal.J70_AMPL_V3r, ECalculatedSignal.J70_AMPL_V4r,
			ECalculatedSignal.J70_AMPL_V5r, ECalculatedSignal.J70_AMPL_V6r, ECalculatedSignal.J70_AMPL_Ext),

	J80_AMPL(ECalculatedSignal.J80_AMPL_I, ECalculatedSignal.J80_AMPL_II, ECalculatedSignal.J80_AMPL_III,
			ECalculatedSignal.J80_AMPL_aVR, ECalculatedSignal.J80_AMPL_aVL, ECalculatedSignal.J80_AMPL_aVF,
			ECalculatedSignal.J80_AMPL_V1, ECalculatedSignal.J80_AMPL_V2, ECalculatedSignal.J80_AMPL_V3,
			ECalculatedSignal.J80_AMPL_V4, ECalculatedSignal.J80_AMPL_V5, ECalculatedSignal.J80_AMPL_V6,
			ECalculatedSignal.J80_AMPL_V7, ECalculatedSignal.J80_AMPL_V8, ECalculatedSignal.J80_AMPL_V9,
			ECalculatedSignal.J80_AMPL_NaVR, ECalculatedSignal.J80_AMPL_X, ECalculatedSignal.J80_AMPL_Y,
			ECalculatedSignal.J80_AMPL_Z, ECalculatedSignal.J80_AMPL_D, ECalculatedSignal.J80_AMPL_A,
			ECalculatedSignal.J80_AMPL_J, ECalculatedSignal.J80_AMPL_V3r, ECalculatedSignal.J80_AMPL_V4r,
			ECalculatedSignal.J80_AMPL_V5r, ECalculatedSignal.J80_AMPL_V6r, ECalculatedSignal.J80_AMPL_Ext),

	J90_AMPL(ECalculatedSignal.J90_AMPL_I, ECalculatedSignal.J90_AMPL_II, ECalculatedSignal.J90_AMPL_III,
			ECalculatedSignal.J90_AMPL_aVR, ECalculatedSignal.J90_AMPL_aVL, ECalculatedSignal.J90_AMPL_aVF,
			ECalculatedSignal.J90_AMPL_V1, ECalculatedSignal.J90_AMPL_V2, ECalculatedSignal.J90_AMPL_V3,
			ECalculatedSignal.J90_AMPL_V4, ECalculatedSignal.J90_AMPL_V5, ECalculatedSignal.J90_AMPL_V6,
			ECalculatedSignal.J90_AMPL_V7, ECalculatedSignal.J90_AMPL_V8, ECalculatedSignal.J90_AMPL_V9,
			ECalculatedSignal.J90_AMPL_NaVR, ECalculatedSignal.J90_AMPL_X, ECalculatedSignal.J90_AMPL_Y,
			ECalculatedSignal.J90_AMPL_Z, ECalculatedSignal.J90_AMPL_D, ECalculatedSignal.J90_AMPL_A,
			ECalculatedSignal.J90_AMPL_J, ECalculatedSignal.J90_AMPL_V3r, ECalculatedSignal.J90_AMPL_V4r,
			ECalculatedSignal.J90_AMPL_V5r, ECalculatedSignal.J90_AMPL_V6r, ECalculatedSignal.J90_AMPL_Ext),

	J100_AMPL(ECalculatedSignal.J100_AMPL_I, ECalculatedSignal.J100_AMPL_II, ECalculatedSignal.J100_AMPL_III,
			ECalculatedSignal.J100_AMPL_aVR, ECalculatedSignal.J100_AMPL_aVL, ECalculatedSignal.J100_AMPL_aVF,
			ECalculatedSignal.J100_AMPL_V1, ECalculatedSignal.J100_AMPL_V2, ECalculatedSignal.J100_AMPL_V3,
			ECalculatedSignal.J100_AMPL_V4, ECalculatedSignal.J100_AMPL_V5, ECalculatedSignal.J100_AMPL_V6,
			ECalculatedSignal.J100_AMPL_V7, ECalculatedSignal.J100_AMPL_V8, ECalculatedSignal.J100_AMPL_V9,
			ECalculatedSignal.J100_AMPL_NaVR, ECalculatedSignal.J100_AMPL_X, ECalculatedSignal.J100_AMPL_Y,
			ECalculatedSignal.J100_AMPL_Z, ECalculatedSignal.J100_AMPL_D, ECalculatedSignal.J100_AMPL_A,
			ECalculatedSignal.J100_AMPL_J, ECalculatedSignal.J100_AMPL_V3r, ECalculatedSignal.J100_AMPL_V4r,
			ECalculatedSignal.J100_AMPL_V5r, ECalculatedSignal.J100_AMPL_V6r, ECalculatedSignal.J100_AMPL_Ext),

	/**
	 * The slope series matches the amplitude series above one for one, with ten constants from
	 * J10_SLP to J100_SLP. With all the others the enum has 49 constants, which bounds the linear
	 * scans in getLeadMeasurement and isLeadMeasurement.
	 */
	J10_SLP(ECalculatedSignal.J10_SLP_I, ECalculatedSignal.J10_SLP_II, ECalculatedSignal.J10_SLP_III,
			ECalculatedSignal.J10_SLP_aVR, ECalculatedSignal.J10_SLP_aVL, ECalculatedSignal.J10_SLP_aVF,
			ECalculatedSignal.J10_SLP_V1, ECalculatedSignal.J10_SLP_V2, ECalculatedSignal.J10_SLP_V3,
			ECalculatedSignal.J10_SLP_V4, ECalculatedSignal.J10_SLP_V5, ECalculatedSignal.J10_SLP_V6,
			ECalculatedSignal.J10_SLP_V7, ECalculatedSignal.J10_SLP_V8, ECalculatedSignal.J10_SLP_V9,
			ECalculatedSignal.J10_SLP_NaVR, ECalculatedSignal.J10_SLP_X, ECalculatedSignal.J10_SLP_Y,
			ECalculatedSignal.J10_SLP_Z, ECalculatedSignal.J10_SLP_D, ECalculatedSignal.J10_SLP_A,
			ECalculatedSignal.J10_SLP_J, ECalculatedSignal.J10_SLP_V3r, ECalculatedSignal.J10_SLP_V4r,
			ECalculatedSignal.J10_SLP_V5r, ECalculatedSignal.J10_SLP_V6r, ECalculatedSignal.J10_SLP_Ext),

	J20_SLP(ECalculatedSignal.J20_SLP_I, ECalculatedSignal.J20_SLP_II, ECalculatedSignal.J20_SLP_III,
			ECalculatedSignal.J20_SLP_aVR, ECalculatedSignal.J20_SLP_aVL, ECalculatedSignal.J20_SLP_aVF,
			ECalculatedSignal.J20_SLP_V1, ECalculatedSignal.J20_SLP_V2, ECalculatedSignal.J20_SLP_V3,
			ECalculatedSignal.J20_SLP_V4, ECalculatedSignal.J20_SLP_V5, ECalculatedSignal.J20_SLP_V6,
			ECalculatedSignal.J20_SLP_V7, ECalculatedSignal.J20_SLP_V8, ECalculatedSignal.J20_SLP_V9,
			ECalculatedSignal.J20_SLP_NaVR, ECalculatedSignal.J20_SLP_X, ECalculatedSignal.J20_SLP_Y,
			ECalculatedSignal.J20_SLP_Z, ECalculatedSignal.J20_SLP_D, ECalculatedSignal.J20_SLP_A,
			ECalculatedSignal.J20_SLP_J, ECalculatedSignal.J20_SLP_V3r, ECalculatedSignal.J20_SLP_V4r,
			ECalculatedSignal.J20_SLP_V5r, ECalculatedSignal.J20_SLP_V6r, ECalculatedSignal.J20_SLP_Ext),

	J30_SLP(ECalculatedSignal.J30_SLP_I, ECalculatedSignal.J30_SLP_II, ECalculatedSignal.J30_SLP_III,
			ECalculatedSignal.J30_SLP_aVR, ECalculatedSignal.J30_SLP_aVL, ECalculatedSignal.J30_SLP_aVF,
			ECalculatedSignal.J30_SLP_V1, ECalculatedSignal.J30_SLP_V2, ECalculatedSignal.J30_SLP_V3,
			ECalculatedSignal.J30_SLP_V4, ECalculatedSignal.J30_SLP_V5, ECalculatedSignal.J30_SLP_V6,
			ECalculatedSignal.J30_SLP_V7, ECalculatedSignal.J30_SLP_V8, ECalculatedSignal.J30_SLP_V9,
			ECalculatedSignal.J30_SLP_NaVR, ECalculatedSignal.J30_SLP_X, ECalculatedSignal.J30_SLP_Y,
			ECalculatedSignal.J30_SLP_Z, ECalculatedSignal.J30_SLP_D, ECalculatedSignal.J30_SLP_A,
			ECalculatedSignal.J30_SLP_J, ECalculatedSignal.J30_SLP_V3r, ECalculatedSignal.J30_SLP_V4r,
			ECalculatedSignal.J30_SLP_V5r, ECalculatedSignal.J30_SLP_V6r, ECalculatedSignal.J30_SLP_Ext),

	J40_SLP(ECalculatedSignal.J40_SLP_I, ECalculatedSignal.J40_SLP_II, ECalculatedSignal.J40_SLP_III,
			ECalculatedSignal.J40_SLP_aVR, ECalculatedSignal.J40_SLP_aVL, ECalculatedSignal.J40_SLP_aVF,
			ECalculatedSignal.J40_SLP_V1, ECalculatedSignal.J40_SLP_V2, ECalculatedSignal.J40_SLP_V3,
			ECalculatedSignal.J40_SLP_V4, ECalculatedSignal.J40_SLP_V5, ECalculatedSignal.J40_SLP_V6,
			ECalculatedSignal.J40_SLP_V7, ECalculatedSignal.J40_SLP_V8, ECalculatedSignal.J40_SLP_V9,
			ECalculatedSignal.J40_SLP_NaVR, ECalculatedSignal.J40_SLP_X, ECalculatedSignal.J40_SLP_Y,
			ECalculatedSignal.J40_SLP_Z, ECalculatedSignal.J40_SLP_D, ECalculatedSignal.J40_SLP_A,
			ECalculatedSignal.J40_SLP_J, ECalculatedSignal.J40_SLP_V3r, ECalculatedSignal.J40_SLP_V4r,
			ECalculatedSignal.J40_SLP_V5r, ECalculatedSignal.J40_SLP_V6r, ECalculatedSignal.J40_SLP_Ext),

	J50_SLP(ECalculatedSignal.J50_SLP_I, ECalculatedSignal.J50_SLP_II, ECalculatedSignal.J50_SLP_III,
			ECalculatedSignal.J50_SLP_aVR, ECalculatedSignal.J50_SLP_aVL, ECalculatedSignal.J50_SLP_aVF,
			ECalculatedSignal.J50_SLP_V1, ECalculatedSignal.J50_SLP_V2, ECalculatedSignal.J50_SLP_V3,
			ECalculatedSignal.J50_SLP_V4, ECalculatedSignal.J50_SLP_V5, ECalculatedSignal.J50_SLP_V6,
			ECalculatedSignal.J50_SLP_V7, ECalculatedSignal.J50_SLP_V8, ECalculatedSignal.J50_SLP_V9,
			ECalculatedSignal.J50_SLP_NaVR, ECalculatedSignal.J50_SLP_X, ECalculatedSignal.J50_SLP_Y,
			ECalculatedSignal.J50_SLP_Z, ECalculatedSignal.J50_SLP_D, ECalculatedSignal.J50_SLP_A,
			ECalculatedSignal.J50_SLP_J, ECalculatedSignal.J50_SLP_V3r, ECalculatedSignal.J50_SLP_V4r,
			ECalculatedSignal.J50_SLP_V5r, ECalculatedSignal.J50_SLP_V6r, ECalculatedSignal.J50_SLP_Ext),

	J60_SLP(ECalculatedSignal.J60_SLP_I, ECalculatedSignal.J60_SLP_II, ECalculatedSignal.J60_SLP_III,
			ECalculatedSignal.J60_SLP_aVR, ECalculatedSignal.J60_SLP_aVL, ECalculatedSignal.J60_SLP_aVF,
			ECalculatedSignal.J60_SLP_V1, ECalculatedSignal.J60_SLP_V2, ECalculatedSignal.J60_SLP_V3,
			ECalculatedSignal.J60_SLP_V4, ECalculatedSignal.J60_SLP_V5, ECalculatedSignal.J60_SLP_V6,
			ECalculatedSignal.J60_SLP_V7, ECalculatedSignal.J60_SLP_V8, ECalculatedSignal.J60_SLP_V9,
			ECalculatedSignal.J60_SLP_NaVR, ECalculatedSignal.J60_SLP_X, ECalculatedSignal.J60_SLP_Y,
			ECalculatedSignal.J60_SLP_Z, ECalculatedSignal.J60_SLP_D, ECalculatedSignal.J60_SLP_A,
			ECalculatedSignal.J60_SLP_J, ECalculatedSignal.J60_SLP_V3r, ECalculatedSignal.J60_SLP_V4r,
			ECalculatedSignal.J60_SLP_V5r, ECalculatedSignal.J60_SLP_V6r, ECalculatedSignal.J60_SLP_Ext),

	J70_SLP(ECalculatedSignal.J70_SLP_I, ECalculatedSignal.J70_SLP_II, ECalculatedSignal.J70_SLP_III,
			ECalculatedSignal.J70_SLP_aVR, ECalculatedSignal.J70_SLP_aVL, ECalculatedSignal.J70_SLP_aVF,
			ECalculatedSignal.J70_SLP_V1, ECalculatedSignal.J70_SLP_V2, ECalculatedSignal.J70_SLP_V3,
			ECalculatedSignal.J70_SLP_V4, ECalculatedSignal.J70_SLP_V5, ECalculatedSignal.J70_SLP_V6,
			ECalculatedSignal.J70_SLP_V7, ECalculatedSignal.J70_SLP_V8, ECalculatedSignal.J70_SLP_V9,
			ECalculatedSignal.J70_SLP_NaVR, ECalculatedSignal.J70_SLP_X, ECalculatedSignal.J70_SLP_Y,
			ECalculatedSignal.J70_SLP_Z, ECalculatedSignal.J70_SLP_D, ECalculatedSignal.J70_SLP_A,
			ECalculatedSignal.J70_SLP_J, ECalculatedSignal.J70_SLP_V3r, ECalculatedSignal.J70_SLP_V4r,
			ECalculatedSignal.J70_SLP_V5r, ECalculatedSignal.J70_SLP_V6r, ECalculatedSignal.J70_SLP_Ext),

	J80_SLP(ECalculatedSignal.J80_SLP_I, ECalculatedSignal.J80_SLP_II, ECalculatedSignal.J80_SLP_III,
			ECalculatedSignal.J80_SLP_aVR, ECalculatedSignal.J80_SLP_aVL, ECalculatedSignal.J80_SLP_aVF,
			ECalculatedSignal.J80_SLP_V1, ECalculatedSignal.J80_SLP_V2, ECalculatedSignal.J80_SLP_V3,
			ECalculatedSignal.J80_SLP_V4, ECalculatedSignal.J80_SLP_V5, ECalculatedSignal.J80_SLP_V6,
			ECalculatedSignal.J80_SLP_V7, ECalculatedSignal.J80_SLP_V8, ECalculatedSignal.J80_SLP_V9,
			ECalculatedSignal.J80_SLP_NaVR, ECalculatedSignal.J80_SLP_X, ECalculatedSignal.J80_SLP_Y,
			ECalculatedSignal.J80_SLP_Z, ECalculatedSignal.J80_SLP_D, ECalculatedSignal.J80_SLP_A,
			ECalculatedSignal.J80_SLP_J, ECalculatedSignal.J80_SLP_V3r, ECalculatedSignal.J80_SLP_V4r,
			ECalculatedSignal.J80_SLP_V5r, ECalculatedSignal.J80_SLP_V6r, ECalculatedSignal.J80_SLP_Ext),

	J90_SLP(ECalculatedSignal.J90_SLP_I, ECalculatedSignal.J90_SLP_II, ECalculatedSignal.J90_SLP_III,
			ECalculatedSignal.J90_SLP_aVR, ECalculatedSignal.J90_SLP_aVL, ECalculatedSignal.J90_SLP_aVF,
			ECalculatedSignal.J90_SLP_V1, ECalculatedSignal.J90_SLP_V2, ECalculatedSignal.J90_SLP_V3,
			ECalculatedSignal.J90_SLP_V4, ECalculatedSignal.J90_SLP_V5, ECalculatedSignal.J90_SLP_V6,
			ECalculatedSignal.J90_SLP_V7, ECalculatedSignal.J90_SLP_V8, ECalculatedSignal.J90_SLP_V9,
			ECalculatedSignal.J90_SLP_NaVR, ECalculatedSignal.J90_SLP_X, ECalculatedSignal.J90_SLP_Y,
			ECalculatedSignal.J90_SLP_Z, ECalculatedSignal.J90_SLP_D, ECalculatedSignal.J90_SLP_A,
			ECalculatedSignal.J90_SLP_J, ECalculatedSignal.J90_SLP_V3r, ECalculatedSignal.J90_SLP_V4r,
			ECalculatedSignal.J90_SLP_V5r, ECalculatedSignal.J90_SLP_V6r, ECalculatedSignal.J90_SLP_Ext),

	/**
	 * J100_SLP is the 38th constant. A reverse lookup of one of its signals therefore tests the
	 * maps of 37 earlier constants before it matches.
	 */
	J100_SLP(ECalculatedSignal.J100_SLP_I, ECalculatedSignal.J100_SLP_II, ECalculatedSignal.J100_SLP_III,
			ECalculatedSignal.J100_SLP_aVR, ECalculatedSignal.J100_SLP_aVL, ECalculatedSignal.J100_SLP_aVF,
			ECalculatedSignal.J100_SLP_V1, ECalculatedSignal.J100_SLP_V2, ECalculatedSignal.J100_SLP_V3,
			ECalculatedSignal.J100_SLP_V4, ECalculatedSignal.J100_SLP_V5, ECalculatedSignal.J100_SLP_V6,
			ECalculatedSignal.J100_SLP_V7, ECalculatedSignal.J100_SLP_V8, ECalculatedSignal.J100_SLP_V9,
			ECalculatedSignal.J100_SLP_NaVR, ECalculatedSignal.J100_SLP_X, ECalculatedSignal.J100_SLP_Y,
			ECalculatedSignal.J100_SLP_Z, ECalculatedSignal.J100_SLP_D, ECalculatedSignal.J100_SLP_A,
			ECalculatedSignal.J100_SLP_J, ECalculatedSignal.J100_SLP_V3r, ECalculatedSignal.J100_SLP_V4r,
			ECalculatedSignal.J100_SLP_V5r, ECalculatedSignal.J100_SLP_V6r, ECalculatedSignal.J100_SLP_Ext),

	/**
	 * LEAD_QUALITY and the three noise-level constants after it use the same full 27-signal layout
	 * as the constants above. The lookup methods treat them identically; they differ only in which
	 * ECalculatedSignal constants they point to.
	 */
	LEAD_QUALITY(ECalculatedSignal.LEAD_QUALITY_I, ECalculatedSignal.LEAD_QUALITY_II, ECalculatedSignal.LEAD_QUALITY_III,
			ECalculatedSignal.LEAD_QUALITY_aVR, ECalculatedSignal.LEAD_QUALITY_aVL, ECalculatedSignal.LEAD_QUALITY_aVF,
			ECalculatedSignal.LEAD_QUALITY_V1, ECalculatedSignal.LEAD_QUALITY_V2, ECalculatedSignal.LEAD_QUALITY_V3,
			ECalculatedSignal.LEAD_QUALITY_V4, ECalculatedSignal.LEAD_QUALITY_V5, ECalculatedSignal.LEAD_QUALITY_V6,
			ECalculatedSignal.LEAD_QUALITY_V7, ECalculatedSignal.LEAD_QUALITY_V8, ECalculatedSignal.LEAD_QUALITY_V9,
			ECalculatedSignal.LEAD_QUALITY_NaVR, ECalculatedSignal.LEAD_QUALITY_X, ECalculatedSignal.LEAD_QUALITY_Y,
			ECalculatedSignal.LEAD_QUALITY_Z, ECalculatedSignal.LEAD_QUALITY_D, ECalculatedSignal.LEAD_QUALITY_A,
			ECalculatedSignal.LEAD_QUALITY_J, ECalculatedSignal.LEAD_QUALITY_V3r, ECalculatedSignal.LEAD_QUALITY_V4r,
			ECalculatedSignal.LEAD_QUALITY_V5r, ECalculatedSignal.LEAD_QUALITY_V6r, ECalculatedSignal.LEAD_QUALITY_Ext),

	INBAND_NOISE_LEVEL(ECalculatedSignal.INBAND_NOISE_LEVEL_I, ECalculatedSignal.INBAND_NOISE_LEVEL_II, ECalculatedSignal.INBAND_NOISE_LEVEL_III,
			ECalculatedSignal.INBAND_NOISE_LEVEL_aVR, ECalculatedSignal.INBAND_NOISE_LEVEL_aVL, ECalculatedSignal.INBAND_NOISE_LEVEL_aVF,
			ECalculatedSignal.INBAND_NOISE_LEVEL_V1, ECalculatedSignal.INBAND_NOISE_LEVEL_V2, ECalculatedSignal.INBAND_NOISE_LEVEL_V3,
			ECalculatedSignal.INBAND_NOISE_LEVEL_V4, ECalculatedSignal.INBAND_NOISE_LEVEL_V5, ECalculatedSignal.INBAND_NOISE_LEVEL_V6,
			ECalculatedSignal.INBAND_NOISE_LEVEL_V7, ECalculatedSignal.INBAND_NOISE_LEVEL_V8, ECalculatedSignal.INBAND_NOISE_LEVEL_V9,
			ECalculatedSignal.INBAND_NOISE_LEVEL_NaVR, ECalculatedSignal.INBAND_NOISE_LEVEL_X, ECalculatedSignal.INBAND_NOISE_LEVEL_Y,
			ECalculatedSignal.INBAND_NOISE_LEVEL_Z, ECalculatedSignal.INBAND_NOISE_LEVEL_D, ECalculatedSignal.INBAND_NOISE_LEVEL_A,
			ECalculatedSignal.INBAND_NOISE_LEVEL_J, ECalculatedSignal.INBAND_NOISE_LEVEL_V3r, ECalculatedSignal.INBAND_NOISE_LEVEL_V4r,
			ECalculatedSignal.INBAND_NOISE_LEVEL_V5r, ECalculatedSignal.INBAND_NOISE_LEVEL_V6r, ECalculatedSignal.INBAND_NOISE_LEVEL_Ext),

	BASELINE_NOISE_LEVEL(ECalculatedSignal.BASELINE_NOISE_LEVEL_I, ECalculatedSignal.BASELINE_NOISE_LEVEL_II, ECalculatedSignal.BASELINE_NOISE_LEVEL_III,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_aVR, ECalculatedSignal.BASELINE_NOISE_LEVEL_aVL, ECalculatedSignal.BASELINE_NOISE_LEVEL_aVF,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_V1, ECalculatedSignal.BASELINE_NOISE_LEVEL_V2, ECalculatedSignal.BASELINE_NOISE_LEVEL_V3,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_V4, ECalculatedSignal.BASELINE_NOISE_LEVEL_V5, ECalculatedSignal.BASELINE_NOISE_LEVEL_V6,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_V7, ECalculatedSignal.BASELINE_NOISE_LEVEL_V8, ECalculatedSignal.BASELINE_NOISE_LEVEL_V9,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_NaVR, ECalculatedSignal.BASELINE_NOISE_LEVEL_X, ECalculatedSignal.BASELINE_NOISE_LEVEL_Y,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_Z, ECalculatedSignal.BASELINE_NOISE_LEVEL_D, ECalculatedSignal.BASELINE_NOISE_LEVEL_A,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_J, ECalculatedSignal.BASELINE_NOISE_LEVEL_V3r, ECalculatedSignal.BASELINE_NOISE_LEVEL_V4r,
			ECalculatedSignal.BASELINE_NOISE_LEVEL_V5r, ECalculatedSignal.BASELINE_NOISE_LEVEL_V6r, ECalculatedSignal.BASELINE_NOISE_LEVEL_Ext),

	/**
	 * Its display name comes from the key ELeadMeasurement.SPIKE_NOISE_LEVEL.Text. If the bundle
	 * lacks that key, the label is the plain text SPIKE_NOISE_LEVEL.
	 */
	SPIKE_NOISE_LEVEL(ECalculatedSignal.SPIKE_NOISE_LEVEL_I, ECalculatedSignal.SPIKE_NOISE_LEVEL_II, ECalculatedSignal.SPIKE_NOISE_LEVEL_III,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_aVR, ECalculatedSignal.SPIKE_NOISE_LEVEL_aVL, ECalculatedSignal.SPIKE_NOISE_LEVEL_aVF,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_V1, ECalculatedSignal.SPIKE_NOISE_LEVEL_V2, ECalculatedSignal.SPIKE_NOISE_LEVEL_V3,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_V4, ECalculatedSignal.SPIKE_NOISE_LEVEL_V5, ECalculatedSignal.SPIKE_NOISE_LEVEL_V6,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_V7, ECalculatedSignal.SPIKE_NOISE_LEVEL_V8, ECalculatedSignal.SPIKE_NOISE_LEVEL_V9,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_NaVR, ECalculatedSignal.SPIKE_NOISE_LEVEL_X, ECalculatedSignal.SPIKE_NOISE_LEVEL_Y,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_Z, ECalculatedSignal.SPIKE_NOISE_LEVEL_D, ECalculatedSignal.SPIKE_NOISE_LEVEL_A,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_J, ECalculatedSignal.SPIKE_NOISE_LEVEL_V3r, ECalculatedSignal.SPIKE_NOISE_LEVEL_V4r,
			ECalculatedSignal.SPIKE_NOISE_LEVEL_V5r, ECalculatedSignal.SPIKE_NOISE_LEVEL_V6r, ECalculatedSignal.SPIKE_NOISE_LEVEL_Ext),
	
	/**
	 * The seven CCAA_ constants supply real signals only for the first twelve slots and for V4r.
	 * The other 14 slots receive ECalculatedSignal.UNDEFINED. Because X, Y and Z are each filed
	 * under three keys, 20 of the 33 map keys end up pointing to UNDEFINED.
	 * getSignalForLead(ECG_V7) therefore returns UNDEFINED instead of throwing, and
	 * containsSignalForLead reports true for that lead, so callers must test for UNDEFINED
	 * themselves.
	 */
	CCAA_LEFT_MAIN(ECalculatedSignal.CCAA_LEFT_MAIN_I, ECalculatedSignal.CCAA_LEFT_MAIN_II, ECalculatedSignal.CCAA_LEFT_MAIN_III,
			ECalculatedSignal.CCAA_LEFT_MAIN_aVR, ECalculatedSignal.CCAA_LEFT_MAIN_aVL, ECalculatedSignal.CCAA_LEFT_MAIN_aVF,
			ECalculatedSignal.CCAA_LEFT_MAIN_V1, ECalculatedSignal.CCAA_LEFT_MAIN_V2, ECalculatedSignal.CCAA_LEFT_MAIN_V3,
			ECalculatedSignal.CCAA_LEFT_MAIN_V4, ECalculatedSignal.CCAA_LEFT_MAIN_V5, ECalculatedSignal.CCAA_LEFT_MAIN_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_LEFT_MAIN_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
			
	/**
	 * UNDEFINED is shared by all seven CCAA_ constants. getLeadMeasurement(UNDEFINED) therefore
	 * stops at the first constant in declaration order whose map holds it, which within the CCAA_
	 * group is CCAA_LEFT_MAIN. The later CCAA_ constants are never returned for that value.
	 */
	CCAA_LAD_PROX(ECalculatedSignal.CCAA_LAD_PROX_I, ECalculatedSignal.CCAA_LAD_PROX_II, ECalculatedSignal.CCAA_LAD_PROX_III,
			ECalculatedSignal.CCAA_LAD_PROX_aVR, ECalculatedSignal.CCAA_LAD_PROX_aVL, ECalculatedSignal.CCAA_LAD_PROX_aVF,
			ECalculatedSignal.CCAA_LAD_PROX_V1, ECalculatedSignal.CCAA_LAD_PROX_V2, ECalculatedSignal.CCAA_LAD_PROX_V3,
			ECalculatedSignal.CCAA_LAD_PROX_V4, ECalculatedSignal.CCAA_LAD_PROX_V5, ECalculatedSignal.CCAA_LAD_PROX_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_LAD_PROX_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
			
	CCAA_LAD_DIST(ECalculatedSignal.CCAA_LAD_DIST_I, ECalculatedSignal.CCAA_LAD_DIST_II, ECalculatedSignal.CCAA_LAD_DIST_III,
			ECalculatedSignal.CCAA_LAD_DIST_aVR, ECalculatedSignal.CCAA_LAD_DIST_aVL, ECalculatedSignal.CCAA_LAD_DIST_aVF,
			ECalculatedSignal.CCAA_LAD_DIST_V1, ECalculatedSignal.CCAA_LAD_DIST_V2, ECalculatedSignal.CCAA_LAD_DIST_V3,
			ECalculatedSignal.CCAA_LAD_DIST_V4, ECalculatedSignal.CCAA_LAD_DIST_V5, ECalculatedSignal.CCAA_LAD_DIST_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_LAD_DIST_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
			
	CCAA_RCA_PROX(ECalculatedSignal.CCAA_RCA_PROX_I, ECalculatedSignal.CCAA_RCA_PROX_II, ECalculatedSignal.CCAA_RCA_PROX_III,
			ECalculatedSignal.CCAA_RCA_PROX_aVR, ECalculatedSignal.CCAA_RCA_PROX_aVL, ECalculatedSignal.CCAA_RCA_PROX_aVF,
			ECalculatedSignal.CCAA_RCA_PROX_V1, ECalculatedSignal.CCAA_RCA_PROX_V2, ECalculatedSignal.CCAA_RCA_PROX_V3,
			ECalculatedSignal.CCAA_RCA_PROX_V4, ECalculatedSignal.CCAA_RCA_PROX_V5, ECalculatedSignal.CCAA_RCA_PROX_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_RCA_PROX_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
			
	CCAA_RCA_DIST(ECalculatedSignal.CCAA_RCA_DIST_I, ECalculatedSignal.CCAA_RCA_DIST_II, ECalculatedSignal.CCAA_RCA_DIST_III,
			ECalculatedSignal.CCAA_RCA_DIST_aVR, ECalculatedSignal.CCAA_RCA_DIST_aVL, ECalculatedSignal.CCAA_RCA_DIST_aVF,
			ECalculatedSignal.CCAA_RCA_DIST_V1, ECalculatedSignal.CCAA_RCA_DIST_V2, ECalculatedSignal.CCAA_RCA_DIST_V3,
			ECalculatedSignal.CCAA_RCA_DIST_V4, ECalculatedSignal.CCAA_RCA_DIST_V5, ECalculatedSignal.CCAA_RCA_DIST_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_RCA_DIST_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
	
	/**
	 * Like the other CCAA_ constants, this one's getAllLeadSpecificSignals collection holds 13
	 * real signals, the twelve from the first slots plus V4r, next to 20 copies of UNDEFINED.
	 */
	CCAA_LCX(ECalculatedSignal.CCAA_LCX_I, ECalculatedSignal.CCAA_LCX_II, ECalculatedSignal.CCAA_LCX_III,
			ECalculatedSignal.CCAA_LCX_aVR, ECalculatedSignal.CCAA_LCX_aVL, ECalculatedSignal.CCAA_LCX_aVF,
			ECalculatedSignal.CCAA_LCX_V1, ECalculatedSignal.CCAA_LCX_V2, ECalculatedSignal.CCAA_LCX_V3,
			ECalculatedSignal.CCAA_LCX_V4, ECalculatedSignal.CCAA_LCX_V5, ECalculatedSignal.CCAA_LCX_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_LCX_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED),
			
	CCAA_S3V_NAR(ECalculatedSignal.CCAA_S3V_NAR_I, ECalculatedSignal.CCAA_S3V_NAR_II, ECalculatedSignal.CCAA_S3V_NAR_III,
			ECalculatedSignal.CCAA_S3V_NAR_aVR, ECalculatedSignal.CCAA_S3V_NAR_aVL, ECalculatedSignal.CCAA_S3V_NAR_aVF,
			ECalculatedSignal.CCAA_S3V_NAR_V1, ECalculatedSignal.CCAA_S3V_NAR_V2, ECalculatedSignal.CCAA_S3V_NAR_V3,
			ECalculatedSignal.CCAA_S3V_NAR_V4, ECalculatedSignal.CCAA_S3V_NAR_V5, ECalculatedSignal.CCAA_S3V_NAR_V6,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, 
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.CCAA_S3V_NAR_V4r,
			ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED, ECalculatedSignal.UNDEFINED);

	/**
	 * Per-constant lookup from an EECGSignal lead key to this constant's signal for that lead.
	 * Only the constructor writes it, once per constant while the enum class initializes, and
	 * nothing changes it afterwards. Keys come from the put calls, but values repeat, because X, Y
	 * and Z each fill three keys and the CCAA_ constants repeat UNDEFINED.
	 */
	private final Map<ISignal, ISignal> leadToSignalMap = new HashMap<ISignal, ISignal>();

	/**
	 * Enum constructors run once per constant during class initialization. The 27 parameters
	 * arrive in the slot order of the constant list and are stored by the explicit put calls
	 * below, one call per lead key. The put calls, not the parameter names, decide which key each
	 * signal lands under.
	 */
	ELeadMeasurement(ISignal ecgSignalI, ISignal ecgSignalII, ISignal ecgSignalIII, ISignal ecgSignalAVR,
			ISignal ecgSignalAVL, ISignal ecgSignalAVF, ISignal ecgSignalV1, ISignal ecgSignalV2, ISignal ecgSignalV3,
			ISignal ecgSignalV4, ISignal ecgSignalV5, ISignal ecgSignalV6, ISignal ecgSignalV7, ISignal ecgSignalV8,
			ISignal ecgSignalV9, ISignal ecgSignalNaVR, ISignal ecgSignalX, ISignal ecgSignalY, ISignal ecgSignalZ,
			ISignal ecgSignalD, ISignal ecgSignalA, ISignal ecgSignalJ, ISignal ecgSignalV3R, ISignal ecgSignalV4R,
			ISignal ecgSignalV5R, ISignal ecgSignalV6R, ISignal ecgSignalExt) {
		// Each put uses its own EECGSignal constant as the key. If two puts ever named the same
		// key, the later one would overwrite the earlier, leaving fewer than 33 entries and losing
		// one lead's signal without any error.
		this.leadToSignalMap.put(EECGSignal.ECG_I, ecgSignalI);
		this.leadToSignalMap.put(EECGSignal.ECG_II, ecgSignalII);
		this.leadToSignalMap.put(EECGSignal.ECG_III, ecgSignalIII);
		this.leadToSignalMap.put(EECGSignal.ECG_aVR, ecgSignalAVR);
		this.leadToSignalMap.put(EECGSignal.ECG_aVL, ecgSignalAVL);
		this.leadToSignalMap.put(EECGSignal.ECG_aVF, ecgSignalAVF);
		this.leadToSignalMap.put(EECGSignal.ECG_V1, ecgSignalV1);
		this.leadToSignalMap.put(EECGSignal.ECG_V2, ecgSignalV2);
		this.leadToSignalMap.put(EECGSignal.ECG_V3, ecgSignalV3);
		this.leadToSignalMap.put(EECGSignal.ECG_V4, ecgSignalV4);
		this.leadToSignalMap.put(EECGSignal.ECG_V5, ecgSignalV5);
		this.leadToSignalMap.put(EECGSignal.ECG_V6, ecgSignalV6);
		this.leadToSignalMap.put(EECGSignal.ECG_V7, ecgSignalV7);
		this.leadToSignalMap.put(EECGSignal.ECG_V8, ecgSignalV8);
		this.leadToSignalMap.put(EECGSignal.ECG_V9, ecgSignalV9);
		this.leadToSignalMap.put(EECGSignal.ECG_NaVR, ecgSignalNaVR);
		// A single X argument is stored under three lead keys, so a lookup by ECG_X_STD_ECG,
		// ECG_X_FRANK or ECG_X_BIPOLAR returns the same signal. The reverse lookup in getLead
		// cannot tell them apart. For that signal it returns whichever of the three keys the
		// HashMap iterates first.
		this.leadToSignalMap.put(EECGSignal.ECG_X_STD_ECG, ecgSignalX);
		this.leadToSignalMap.put(EECGSignal.ECG_X_FRANK, ecgSignalX);
		this.leadToSignalMap.put(EECGSignal.ECG_X_BIPOLAR, ecgSignalX);
		// Y follows the same three-key pattern as X. For example, PPOS_AMPL answers PPOS_AMPL_Y
		// for ECG_Y_STD_ECG, ECG_Y_FRANK and ECG_Y_BIPOLAR alike.
		this.leadToSignalMap.put(EECGSignal.ECG_Y_STD_ECG, ecgSignalY);
		this.leadToSignalMap.put(EECGSignal.ECG_Y_FRANK, ecgSignalY);
		this.leadToSignalMap.put(EECGSignal.ECG_Y_BIPOLAR, ecgSignalY);
		// Z completes the three-key triples. Nine of the 33 entries come from these three
		// arguments, and the other 24 entries come from 24 arguments, one key each.
		this.leadToSignalMap.put(EECGSignal.ECG_Z_STD_ECG, ecgSignalZ);
		this.leadToSignalMap.put(EECGSignal.ECG_Z_FRANK, ecgSignalZ);
		this.leadToSignalMap.put(EECGSignal.ECG_Z_BIPOLAR, ecgSignalZ);
		// ECG_D, ECG_A and ECG_J each take one key, like the 16 single keys above.
		this.leadToSignalMap.put(EECGSignal.ECG_D, ecgSignalD);
		this.leadToSignalMap.put(EECGSignal.ECG_A, ecgSignalA);
		this.leadToSignalMap.put(EECGSignal.ECG_J, ecgSignalJ);
		// The key constants end in upper-case R (ECG_V3R), while the matching ECalculatedSignal
		// names end in lower-case r (V3r). A text search across both enums must therefore try both
		// spellings.
		this.leadToSignalMap.put(EECGSignal.ECG_V3R, ecgSignalV3R);
		this.leadToSignalMap.put(EECGSignal.ECG_V4R, ecgSignalV4R);
		this.leadToSignalMap.put(EECGSignal.ECG_V5R, ecgSignalV5R);
		this.leadToSignalMap.put(EECGSignal.ECG_V6R, ecgSignalV6R);
		// ECG_EXTERN takes the last, Ext, argument. This is the 33rd put, which gives each map 33
		// entries when all keys differ.
		this.leadToSignalMap.put(EECGSignal.ECG_EXTERN, ecgSignalExt);
	}

	/**
	 * Returns a read-only view of the map's values, one element per key. The result has 33
	 * elements with repeats: the X, Y and Z signals each appear three times, and for a CCAA_
	 * constant UNDEFINED appears 20 times. Callers that need each signal once must collect the
	 * elements into a set. Writes through the view throw UnsupportedOperationException. Iteration
	 * follows the HashMap's order, not the constructor's put order.
	 */
	@Nonnull
	public Collection<ISignal> getAllLeadSpecificSignals() {
		return Collections.unmodifiableCollection(leadToSignalMap.values());
	}

	/**
	 * Forward lookup from a lead key to this constant's signal. For example,
	 * R_AMPL.getSignalForLead(EECGSignal.ECG_V5) returns ECalculatedSignal.R_AMPL_V5. A key that
	 * is present but mapped to UNDEFINED returns UNDEFINED, not an exception.
	 */
	@Nonnull
	public ISignal getSignalForLead(final ISignal lead) {
		// The containsKey test comes first because get alone would return null for an unknown key
		// and hide a wrong argument, such as a calculated signal passed where a lead was expected.
		// With the test, any key outside the 33 leads raises an IllegalArgumentException that
		// names the argument.
		if(leadToSignalMap.containsKey(lead) == false) {
			throw new IllegalArgumentException("Given signal is not a lead: " + lead);
		}
		return leadToSignalMap.get(lead);
	}

	/**
	 * Performs the same key test as getSignalForLead without throwing, so callers can probe a lead
	 * first. A true result only means the lead is one of the mapped keys; it does not mean its
	 * signal is something other than UNDEFINED.
	 */
	@Nonnull
	public boolean containsSignalForLead(final ISignal lead) {
		return leadToSignalMap.containsKey(lead);
	}

	/**
	 * Reverse lookup from a calculated signal to the lead key it is filed under. It first finds
	 * the owning constant through getLeadMeasurement, which throws if no constant holds the
	 * signal, and then walks only that constant's entries. For example,
	 * getLead(ECalculatedSignal.Q_DUR_V2) finds Q_DUR and returns EECGSignal.ECG_V2.
	 */
	@Nonnull
	public static ISignal getLead(final ISignal leadSpecificSignal) {
		for(Map.Entry<ISignal, ISignal> entry : getLeadMeasurement(leadSpecificSignal).leadToSignalMap.entrySet()) {
			// The match here is by identity, while getLeadMeasurement uses containsValue, which
			// compares with equals. The two agree for enum constants, but an object that is equal
			// yet distinct would pass the first step and then fall through to the throw below.
			// When several keys share the value, the first entry in HashMap iteration order wins:
			// the X signal yields one of the three X keys, and UNDEFINED yields one of the 20
			// UNDEFINED keys of the constant that getLeadMeasurement picked.
			if(entry.getValue() == leadSpecificSignal) {
				return entry.getKey();
			}
		}
		// Reached only when an owning constant was found but no entry matched by identity, because
		// getLeadMeasurement already throws for signals that no constant holds. Both failures use
		// the same message, so the text alone does not say which step failed.
		throw new IllegalArgumentException("Given signal is not a lead specific measurement: " + leadSpecificSignal);
	}

	/**
	 * Scans the constants in declaration order and returns the first one whose map holds the
	 * signal as a value. With 49 constants and 33 values each, a miss costs up to 1617 equals
	 * checks. Each call also copies the values() array anew.
	 */
	@Nonnull
	public static ELeadMeasurement getLeadMeasurement(final ISignal leadSpecificSignal) {
		for(final ELeadMeasurement meas : values()) {
			if(meas.leadToSignalMap.containsValue(leadSpecificSignal)) {
				return meas;
			}
		}
		// Thrown for any signal that no constant lists. Callers unsure of their input can ask
		// isLeadMeasurement first instead of catching this exception.
		throw new IllegalArgumentException("Given signal is not a lead specific measurement: " + leadSpecificSignal);
	}

	/**
	 * Runs the same scan as getLeadMeasurement but answers with a boolean, so it can guard getLead
	 * and getLeadMeasurement against their exceptions. It returns true for UNDEFINED because the
	 * CCAA_ constants store that value, so a true result does not promise a signal tied to a real
	 * lead.
	 */
	public static boolean isLeadMeasurement(final ISignal leadSpecificSignal) {
		for(final ELeadMeasurement meas : values()) {
			if(meas.leadToSignalMap.containsValue(leadSpecificSignal)) {
				return true;
			}
		}
		return false;
	}
 
	/**
	 * Looks up a label on every call, combining a bundle base name derived from this class's
	 * package with a key built from the class and constant names. For QT_INTV the key is
	 * ELeadMeasurement.QT_INTV.Text. When that key is absent, the constant name itself is
	 * returned, so QT_INTV is shown as QT_INTV.
	 */
	public String getDisplayName() {
		// Turning the package name into a slash path gives the base name ch/schiller/ecg/Bundle,
		// so the bundle must sit beside this class in the same package folder.
		final String packageName = getClass().getPackage().getName().replace('.', '/') + "/Bundle";
		// ResourceBundle.getBundle uses the default locale and throws MissingResourceException
		// when no bundle with this base name exists. A missing bundle file therefore surfaces here
		// as an exception rather than as the name fallback. The library caches loaded bundles, so
		// repeated calls do not reread the file.
		final ResourceBundle bundle = ResourceBundle.getBundle(packageName);
		// getClass() is ELeadMeasurement itself only while the constants have no bodies. If a
		// constant were given its own class body, getClass() would return an anonymous subclass
		// whose simple name is empty, and that constant's key would become .QT_INTV.Text style
		// text without the class prefix.
		final String keyName = getClass().getSimpleName() + '.' + this.name() + ".Text";
		// Starting from the constant name means any failed key lookup returns the name unchanged.
		String displayName = this.name();
		// Checking the key before getString keeps a missing entry from throwing
		// MissingResourceException. Only the whole bundle, not a single key, has to be present.
		if (bundle != null && bundle.containsKey(keyName)) {
			displayName = bundle.getString(keyName);
		}
		return displayName != null ? displayName : name();
	}
}
