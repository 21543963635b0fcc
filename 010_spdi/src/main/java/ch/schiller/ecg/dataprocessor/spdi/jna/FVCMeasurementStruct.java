/*
 * Holds 51 integer spirometry results in a flat structure for the native side and converts them to
 * and from the program's measurement sets. loadMeasurementSet copies values out of an immutable
 * set into the public fields, reading each at a fixed resolution. fillMeasurementSet writes the
 * current field values back as ordinary measurements. fillZScoreSet writes those same field values
 * again under the matching _Z signals. Several fields are tied to two signals, an FEF/FIF name
 * plus an MMEF, MEF or MIF name, so one field value appears under both. getFieldOrder returns
 * FIELDS, so that list, not the declaration order, is what the base class gets as the field order.
 */
package ch.schiller.ecg.dataprocessor.spdi.jna;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;

import java.util.List;

/**
 * FVC structure used for mapping to the native structure
 */
public final class FVCMeasurementStruct extends AbstractMeasurementStruct {

	/**
	 * Each name must spell one public int field below exactly, including the mixed-case Aex, Ain
	 * and LungAge, and the list must have one entry for each of the 51 fields. Adding, removing,
	 * renaming or moving a field means changing this list in the same way, because getFieldOrder
	 * hands it to the base class as the layout sequence.
	 */
	private static final List<String> FIELDS = createFieldsOrder(new String[] { "FVC",
			"FEV05", "FEV10", "FEV30", "FEV05P", "FEV10P", "FEV30P", "FEF0212",
			"FEF2575", "FEF7585", "PEF", "FEF25", "FEF50", "FEF75", "FIVC",
			"FIV10", "FIV10P", "FIV10PE", "PIF", "FIF50", "FET2575", "PEFLM",
			"FEV20", "FEV20P", "FEV20PS", "FEV05PS", "FEV10PS", "FEV30PS",
			"FET", "FEV60", "FEV60P", "FEV1P6", "Aex", "Ain", "LungAge",
			"FIV05", "FIV20", "FIV30", "FIV60", "FIF25", "FIF75", "FIF50P",
			"FEF2550", "FEF5075", "FIF2575", "FIF2550", "FIF5075", "FIF7585",
			"FIF0212", "FEV10PV", "FEV10PVM" });

	/**
	 * Each field is a bare int with no unit of its own. Only the resolution passed for it in the
	 * load and fill methods records its scale, for example MILLI for FVC, DECI for FEV05P and NONE
	 * for LungAge.
	 */
	public int FVC;
	public int FEV05;
	public int FEV10;
	public int FEV30;
	public int FEV05P;
	public int FEV10P;
	public int FEV30P;
	public int FEF0212;
	public int FEF2575;
	public int FEF7585;
	public int PEF;
	public int FEF25;
	public int FEF50;
	public int FEF75;

	// flow volume loop
	public int FIVC;
	public int FIV10;
	/**
	 * FIV10P is read from and written to SPIRO_FIV1_FIVC_RAT, while FIV10PE on the next line uses
	 * SPIRO_FIV1_FVC_RAT. The suffixes do not follow the FEV naming pattern, so check the signal
	 * before changing either field.
	 */
	public int FIV10P;
	public int FIV10PE;
	public int PIF;
	public int FIF50;
	public int FET2575;

	public int PEFLM;
	public int FEV20;
	public int FEV20P;
	/**
	 * Fields ending in PS pair with the ..._SVC_RAT signals. Fields ending only in P pair with the
	 * ..._FVC_RAT signals, and both kinds use DECI when loaded and filled.
	 */
	public int FEV20PS;
	public int FEV05PS;
	public int FEV10PS;
	public int FEV30PS;
	public int FET;
	public int FEV60;
	public int FEV60P;
	/**
	 * FEV1P6 holds SPIRO_FEV1_0_FEV6_0_RAT, a ratio of two FEV values rather than a ratio to FVC.
	 */
	public int FEV1P6;
	public int Aex;
	public int Ain;
	/**
	 * LungAge is the only field read and written with EResolution.NONE, and fillZScoreSet has no
	 * entry for it.
	 */
	public int LungAge;

	public int FIV05;
	public int FIV20;
	public int FIV30;
	public int FIV60;
	public int FIF25;
	public int FIF75;
	/**
	 * FIF50P is read through two signals, SPIRO_FIF50_FEF50_RAT and SPIRO_MIF50_MEF50_RAT, and
	 * both fill methods write it under both of them.
	 */
	public int FIF50P;
	public int FEF2550;
	public int FEF5075;
	public int FIF2575;
	public int FIF2550;
	public int FIF5075;
	public int FIF7585;
	public int FIF0212;
	public int FEV10PV;
	/**
	 * FEV10PV pairs with SPIRO_FEV1_0_VC_RAT and FEV10PVM with SPIRO_FEV1_0_VCMAX_RAT, each at
	 * DECI.
	 */
	public int FEV10PVM;

	/**
	 * Returns the shared static FIELDS list, so every instance reports the same order; the list
	 * must stay in step with the field declarations.
	 */
	protected List<String> getFieldOrder() {
		return FIELDS;
	}

	/**
	 * Assigns every loaded field from the given set, each with the resolution that
	 * fillMeasurementSet uses for the same signal. The assignment order differs from the layout
	 * order, which is harmless because each statement writes only its own field.
	 */
	@Override
	public void loadMeasurementSet(IImmutableMeasurementSet measurements) {
		// Each call replaces the field's previous content, so a second load fully refreshes every
		// field it touches.
		FVC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_FVC,
				EResolution.MILLI);

		FEV05 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV0_5, EResolution.MILLI);
		FEV10 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0, EResolution.MILLI);
		FEV20 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV2_0, EResolution.MILLI);
		FEV30 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV3_0, EResolution.MILLI);
		FEV60 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV6_0, EResolution.MILLI);

		FEV05P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV0_5_FVC_RAT, EResolution.DECI);
		FEV10P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_FVC_RAT, EResolution.DECI);
		FEV20P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV2_0_FVC_RAT, EResolution.DECI);
		FEV30P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV3_0_FVC_RAT, EResolution.DECI);
		FEV60P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV6_0_FVC_RAT, EResolution.DECI);
		FEV1P6 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_FEV6_0_RAT, EResolution.DECI);

		FEV20PS = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV2_0_SVC_RAT, EResolution.DECI);
		FEV05PS = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV0_5_SVC_RAT, EResolution.DECI);
		FEV10PS = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_SVC_RAT, EResolution.DECI);
		FEV30PS = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV3_0_SVC_RAT, EResolution.DECI);
		
		FEV10PV = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_VC_RAT, EResolution.DECI);
		FEV10PVM = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_VCMAX_RAT, EResolution.DECI);

		FEF0212 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF0_2_1_2, EResolution.MILLI);

		FEF2550 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_50_PCT, EResolution.MILLI);
		FEF5075 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF50_75_PCT, EResolution.MILLI);

		// This overload takes two signals for one field: SPIRO_FEF25_75_PCT and SPIRO_MMEF both
		// map to FEF2575. The fill methods write FEF2575 back under both signals, so the pair must
		// stay the same in all three methods.
		FEF2575 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_75_PCT, ENumericSignal.SPIRO_MMEF,
				EResolution.MILLI);
		FEF7585 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF75_85_PCT, EResolution.MILLI);

		// The FEF/MEF pairs are crossed: FEF25 goes with MEF75, FEF75 with MEF25, and FEF50 with
		// MEF50. Both fill methods use the same crossed pairs, so changing one pairing here means
		// changing it in three places.
		FEF25 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_PCT, ENumericSignal.SPIRO_MEF75_PCT,
				EResolution.MILLI);

		FEF50 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF50_PCT, ENumericSignal.SPIRO_MEF50_PCT,
				EResolution.MILLI);
		FEF75 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF75_PCT, ENumericSignal.SPIRO_MEF25_PCT,
				EResolution.MILLI);

		PEF = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_PEF,
				EResolution.MILLI);
		Aex = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_AEX,
				EResolution.MILLI);
		FET = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_FET,
				EResolution.MILLI);
		FET2575 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FET2575, EResolution.MILLI);

		FIVC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIVC,
				EResolution.MILLI);
		FIV05 = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV0_5,
				EResolution.MILLI);
		FIV10 = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1,
				EResolution.MILLI);
		FIV20 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIV2_0, EResolution.MILLI);
		FIV30 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIV3_0, EResolution.MILLI);
		FIV60 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIV6_0, EResolution.MILLI);

		FIV10PE = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIV1_FVC_RAT, EResolution.DECI);
		FIV10P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIV1_FIVC_RAT, EResolution.DECI);

		FIF0212 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF0_2_1_2, EResolution.MILLI);

		FIF2575 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF25_75_PCT, EResolution.MILLI);
		FIF2550 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF25_50_PCT, EResolution.MILLI);
		FIF5075 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF50_75_PCT, EResolution.MILLI);
		FIF7585 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF75_85_PCT, EResolution.MILLI);

		// Unlike the FEF/MEF pairs above, the FIF/MIF pairs keep the same number: FIF25 with
		// MIF25, FIF50 with MIF50, FIF75 with MIF75.
		FIF25 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF25_PCT, ENumericSignal.SPIRO_MIF25_PCT,
				EResolution.MILLI);
		FIF50 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF50_PCT, ENumericSignal.SPIRO_MIF50_PCT,
				EResolution.MILLI);
		FIF75 = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF75_PCT, ENumericSignal.SPIRO_MIF75_PCT,
				EResolution.MILLI);

		// Both ratio signals map to the single field FIF50P, and the same two signals receive it
		// back in fillMeasurementSet and, as _Z signals, in fillZScoreSet.
		FIF50P = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF50_FEF50_RAT,
				ENumericSignal.SPIRO_MIF50_MEF50_RAT, EResolution.DECI);

		PIF = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_PIF,
				EResolution.MILLI);
		Ain = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_AIN,
				EResolution.MILLI);
		// Read with NONE, unlike the MILLI and DECI used for every other field in this method.
		LungAge = loadMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_LUNG_AGE, EResolution.NONE);
	}

	/**
	 * Writes each field under the same signal and resolution that loadMeasurementSet reads it
	 * from, and passes 0 as the last argument of every call, where fillZScoreSet passes -9999.
	 * Eight fields go out twice: FEF2575 (also as MMEF), FEF25, FEF50 and FEF75 (also as MEF75,
	 * MEF50 and MEF25), FIF25, FIF50 and FIF75 (also as their MIF counterparts), and FIF50P (under
	 * both ratio signals).
	 */
	@Override
	public void fillMeasurementSet(IMutableMeasurementSet measurements) {
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FVC,
				EResolution.MILLI, FVC, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV0_5,
				EResolution.MILLI, FEV05, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0,
				EResolution.MILLI, FEV10, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV2_0,
				EResolution.MILLI, FEV20, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV3_0,
				EResolution.MILLI, FEV30, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV6_0,
				EResolution.MILLI, FEV60, 0);

		// Every ..._RAT signal in this method is written at DECI, matching the resolution
		// loadMeasurementSet reads it with.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV0_5_FVC_RAT,
				EResolution.DECI, FEV05P, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_FVC_RAT,
				EResolution.DECI, FEV10P, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV2_0_FVC_RAT,
				EResolution.DECI, FEV20P, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV3_0_FVC_RAT,
				EResolution.DECI, FEV30P, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV6_0_FVC_RAT,
				EResolution.DECI, FEV60P, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_FEV6_0_RAT,
				EResolution.DECI, FEV1P6, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV2_0_SVC_RAT,
				EResolution.DECI, FEV20PS, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV0_5_SVC_RAT,
				EResolution.DECI, FEV05PS, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_SVC_RAT,
				EResolution.DECI, FEV10PS, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV3_0_SVC_RAT,
				EResolution.DECI, FEV30PS, 0);
		
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_VC_RAT,
				EResolution.DECI, FEV10PV, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_VCMAX_RAT,
				EResolution.DECI, FEV10PVM, 0);		

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF0_2_1_2,
				EResolution.MILLI, FEF0212, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF25_50_PCT,
				EResolution.MILLI, FEF2550, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF50_75_PCT,
				EResolution.MILLI, FEF5075, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF25_75_PCT,
				EResolution.MILLI, FEF2575, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF75_85_PCT,
				EResolution.MILLI, FEF7585, 0);

		// SPIRO_MMEF receives the same FEF2575 value that was just written under
		// SPIRO_FEF25_75_PCT.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MMEF,
				EResolution.MILLI, FEF2575, 0);
		
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF25_PCT,
				EResolution.MILLI, FEF25, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF50_PCT,
				EResolution.MILLI, FEF50, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEF75_PCT,
				EResolution.MILLI, FEF75, 0);

		// MEF signals carry the same values as FEF
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MEF75_PCT,
				EResolution.MILLI, FEF25, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MEF50_PCT,
				EResolution.MILLI, FEF50, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MEF25_PCT,
				EResolution.MILLI, FEF75, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_PEF,
				EResolution.MILLI, PEF, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_AEX,
				EResolution.MILLI, Aex, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FET2575,
				EResolution.MILLI, FET2575, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FET,
				EResolution.MILLI, FET, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIVC,
				EResolution.MILLI, FIVC, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV0_5,
				EResolution.MILLI, FIV05, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1,
				EResolution.MILLI, FIV10, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV2_0,
				EResolution.MILLI, FIV20, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV3_0,
				EResolution.MILLI, FIV30, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV6_0,
				EResolution.MILLI, FIV60, 0);

		// FIV10PE goes to the FVC ratio and FIV10P to the FIVC ratio, the same crossing of names
		// as in loadMeasurementSet.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1_FVC_RAT,
				EResolution.DECI, FIV10PE, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1_FIVC_RAT,
				EResolution.DECI, FIV10P, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF0_2_1_2,
				EResolution.MILLI, FIF0212, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_50_PCT,
				EResolution.MILLI, FIF2550, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF50_75_PCT,
				EResolution.MILLI, FIF5075, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_75_PCT,
				EResolution.MILLI, FIF2575, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF75_85_PCT,
				EResolution.MILLI, FIF7585, 0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_PCT,
				EResolution.MILLI, FIF25, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF50_PCT,
				EResolution.MILLI, FIF50, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF75_PCT,
				EResolution.MILLI, FIF75, 0);

		// MIF signals carry the same values as FIF
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF25_PCT,
				EResolution.MILLI, FIF25, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF50_PCT,
				EResolution.MILLI, FIF50, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF75_PCT,
				EResolution.MILLI, FIF75, 0);

		// FIF50P is written under both the FIF/FEF and the MIF/MEF ratio signals, so the two
		// entries in the output always carry the same value.
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF50_FEF50_RAT, EResolution.DECI, FIF50P,
				0);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MIF50_MEF50_RAT, EResolution.DECI, FIF50P,
				0);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_PIF,
				EResolution.MILLI, PIF, 0);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_AIN,
				EResolution.MILLI, Ain, 0);
		// LungAge keeps its NONE resolution here as well.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_LUNG_AGE,
				EResolution.NONE, LungAge, 0);
	}

	/**
	 * Writes the struct's current field values unchanged under the _Z signals. Nothing is
	 * converted, so whatever the fields hold when this is called is what appears as z-scores.
	 * Every call passes -9999 as the last argument, and the duplicated signals from
	 * fillMeasurementSet (MMEF, MEF, MIF and both FIF50 ratios) are repeated here in _Z form.
	 */
	@Override
	public void fillZScoreSet(IMutableMeasurementSet measurements) {
		// Every entry in this method, ratios included, is written with MILLI resolution.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FVC_Z,
				EResolution.MILLI, FVC, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV0_5_Z,
				EResolution.MILLI, FEV05, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV1_0_Z,
				EResolution.MILLI, FEV10, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV2_0_Z,
				EResolution.MILLI, FEV20, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV3_0_Z,
				EResolution.MILLI, FEV30, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FEV6_0_Z,
				EResolution.MILLI, FEV60, -9999);

		// The ratio fields go out with MILLI here, although loadMeasurementSet and
		// fillMeasurementSet handle these same fields at DECI.
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV0_5_FVC_RAT_Z, EResolution.MILLI, FEV05P,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_FVC_RAT_Z, EResolution.MILLI, FEV10P,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV2_0_FVC_RAT_Z, EResolution.MILLI, FEV20P,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV3_0_FVC_RAT_Z, EResolution.MILLI, FEV30P,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV6_0_FVC_RAT_Z, EResolution.MILLI,
				FEV60P, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_FEV6_0_RAT_Z, EResolution.MILLI,
				FEV1P6, -9999);

		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV2_0_SVC_RAT_Z, EResolution.MILLI,
				FEV20PS, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV0_5_SVC_RAT_Z, EResolution.MILLI,
				FEV05PS, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_SVC_RAT_Z, EResolution.MILLI,
				FEV10PS, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV3_0_SVC_RAT_Z, EResolution.MILLI,
				FEV30PS, -9999);
		
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_VC_RAT_Z, EResolution.MILLI,
				FEV10PV, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEV1_0_VCMAX_RAT_Z, EResolution.MILLI,
				FEV10PVM, -9999);

		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF0_2_1_2_Z, EResolution.MILLI, FEF0212,
				-9999);

		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_50_PCT_Z, EResolution.MILLI, FEF2550,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF50_75_PCT_Z, EResolution.MILLI, FEF5075,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_75_PCT_Z, EResolution.MILLI, FEF2575,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF75_85_PCT_Z, EResolution.MILLI, FEF7585,
				-9999);

		// SPIRO_MMEF_Z takes FEF2575, mirroring the MMEF entry in fillMeasurementSet.
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MMEF_Z, EResolution.MILLI, FEF2575,
				-9999);

		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF25_PCT_Z, EResolution.MILLI, FEF25,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF50_PCT_Z, EResolution.MILLI, FEF50,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FEF75_PCT_Z, EResolution.MILLI, FEF75,
				-9999);

		// MEF signals carry the same values as FEF
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MEF75_PCT_Z, EResolution.MILLI, FEF25,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MEF50_PCT_Z, EResolution.MILLI, FEF50,
				-9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MEF25_PCT_Z, EResolution.MILLI, FEF75,
				-9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_PEF_Z,
				EResolution.MILLI, PEF, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_AEX_Z,
				EResolution.MILLI, Aex, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FET2575_Z,
				EResolution.MILLI, FET2575, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FET_Z,
				EResolution.MILLI, FET, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIVC_Z,
				EResolution.MILLI, FIVC, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV0_5_Z,
				EResolution.MILLI, FIV05, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1_Z,
				EResolution.MILLI, FIV10, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV2_0_Z,
				EResolution.MILLI, FIV20, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV3_0_Z,
				EResolution.MILLI, FIV30, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV6_0_Z,
				EResolution.MILLI, FIV60, -9999);

		// As in the other methods, FIV10PE maps to the FVC ratio and FIV10P to the FIVC ratio.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1_FVC_RAT_Z,
				EResolution.MILLI, FIV10PE, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIV1_FIVC_RAT_Z,
				EResolution.MILLI, FIV10P, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF0_2_1_2_Z,
				EResolution.MILLI, FIF0212, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_50_PCT_Z,
				EResolution.MILLI, FIF2550, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF50_75_PCT_Z,
				EResolution.MILLI, FIF5075, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_75_PCT_Z,
				EResolution.MILLI, FIF2575, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF75_85_PCT_Z,
				EResolution.MILLI, FIF7585, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF25_PCT_Z,
				EResolution.MILLI, FIF25, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF50_PCT_Z,
				EResolution.MILLI, FIF50, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_FIF75_PCT_Z,
				EResolution.MILLI, FIF75, -9999);

		// MIF signals carry the same values as FIF
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF25_PCT_Z,
				EResolution.MILLI, FIF25, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF50_PCT_Z,
				EResolution.MILLI, FIF50, -9999);
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_MIF75_PCT_Z,
				EResolution.MILLI, FIF75, -9999);

		// Both _Z ratio signals receive the same FIF50P value, just as their plain counterparts do
		// in fillMeasurementSet.
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_FIF50_FEF50_RAT_Z, EResolution.MILLI,
				FIF50P, -9999);
		addMeasurementIfSet(measurements,
				ENumericSignal.SPIRO_MIF50_MEF50_RAT_Z, EResolution.MILLI,
				FIF50P, -9999);

		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_PIF_Z,
				EResolution.MILLI, PIF, -9999);
		// Ain is the last entry; LungAge, which fillMeasurementSet writes after Ain, has no _Z
		// entry here.
		addMeasurementIfSet(measurements, ENumericSignal.SPIRO_AIN_Z,
				EResolution.MILLI, Ain, -9999);
	}
}
