/*
 * Enumerates the waveform signals, each with a fixed numeric id and the EUnit its raw values are
 * in, and exposes them through ISignal so ECGSignalProvider can index them by id and constant
 * name. Ids come in separate blocks: 0 to 66 for the ECG leads, then groups starting at round
 * numbers such as 100 and 660, with gaps between them.
 */
package ch.schiller.ecg.data;

import static ch.schiller.ecg.data.EUnit.*;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum EECGSignal implements ISignal {

	/**
	 * Id 0 with no unit; this is distinct from ISignal.UNDEFINED, which uses id -1.
	 */
	UNDEFINED(0, None),
	/**
	 * Ids must stay unique across the enum, since AbstractSignalProvider keys its id map on them.
	 * SignalFactory asks CalculatedSignalProvider before ECGSignalProvider, so an id also used by
	 * a calculated signal would resolve to that signal instead.
	 */
	ECG_RAF(1, Volt),
	ECG_LAF(2, Volt),
	ECG_C1F(3, Volt),
	ECG_C2F(4, Volt),
	ECG_C3F(5, Volt),
	ECG_C4F(6, Volt),
	ECG_C5F(7, Volt),
	ECG_C6F(8, Volt),
	ECG_WILSON(9, Volt),
	ECG_I(10, Volt),
	ECG_II(11, Volt),
	ECG_III(12, Volt),
	ECG_aVL(13, Volt),
	ECG_aVF(14, Volt),
	ECG_aVR(15, Volt),
	ECG_NaVR(16, Volt),
	ECG_V1(17, Volt),
	ECG_V2(18, Volt),
	ECG_V3(19, Volt),
	ECG_V4(20, Volt),
	ECG_V5(21, Volt),
	ECG_V6(22, Volt),
	ECG_V7(23, Volt),
	ECG_V8(24, Volt),
	ECG_V9(25, Volt),
	ECG_X_FRANK(26, Volt),
	ECG_Y_FRANK(27, Volt),
	ECG_Z_FRANK(28, Volt),
	ECG_Z1(29, Volt),
	ECG_Z2(30, Volt),
	ECG_Z3(31, Volt),
	ECG_D(32, Volt),
	ECG_A(33, Volt),
	ECG_J(34, Volt),
	ECG_C(35, Volt),
	ECG_E(36, Volt),
	ECG_F(37, Volt),
	ECG_H(38, Volt),
	ECG_M(39, Volt),
	ECG_V2R(40, Volt),
	ECG_V3R(41, Volt),
	ECG_V4R(42, Volt),
	ECG_V5R(43, Volt),
	ECG_V6R(44, Volt),
	ECG_V7R(45, Volt),
	ECG_V8R(46, Volt),
	ECG_V9R(47, Volt),
	ECG_DEFI(48, Volt),
	ECG_EXTERN(49, Volt),
	ECG_A1(50, Volt),
	ECG_A2(51, Volt),
	ECG_A3(52, Volt),
	ECG_A4(53, Volt),
	ECG_CM5(54, Volt),
	ECG_CC5(55, Volt),
	ECG_CS5(56, Volt),
	ECG_CB5(57, Volt),
	ECG_LA(58, Volt),
	ECG_RA(59, Volt),
	ECG_LL(60, Volt),
	ECG_X_BIPOLAR(61, Volt),
	ECG_Y_BIPOLAR(62, Volt),
	ECG_Z_BIPOLAR(63, Volt),
	ECG_X_STD_ECG(64, Volt),
	ECG_Y_STD_ECG(65, Volt),
	ECG_Z_STD_ECG(66, Volt),
	/**
	 * Ids jump from 66 to 100 here, and a lookup of a gap id such as 67 finds nothing in this
	 * enum.
	 */
	P1(100, MmOfMercury),
	P2(101, MmOfMercury),
	P3(102, MmOfMercury),
	P4(103, MmOfMercury),
	R(150, None),
	PP1(200, None),
	PP_IR1(201, None),
	PP2(202, None),
	PP_IR2(203, None),
	PP_IR1_SIQ(204, Percent),
	HVEN_VOLUME(250, None),
	HVEN_PRESSURE(251, None),
	HVEN_FLOW(252, None),
	HVEN_TRIGGER(253, None),
	CO_INJ(300, Celcius),
	CO_KAT(301, Celcius),
	NINVCO_ECG(302, None),
	NINVCO_DZDT(303, None),
	AECG_I(350, None),
	AECG_II(351, None),
	AECG_III(352, None),
	AECG_aVR(353, None),
	AECG_aVL(354, None),
	AECG_aVF(355, None),
	AECG_V1(356, None),
	AECG_V2(357, None),
	AECG_V3(358, None),
	AECG_V4(359, None),
	AECG_V5(360, None),
	AECG_V6(361, None),
	AECG_V7(362, None),
	AECG_V8(363, None),
	AECG_V9(364, None),
	AECG_NaVR(365, None),
	AECG_X(366, None),
	AECG_Y(367, None),
	AECG_Z(368, None),
	AECG_D(369, None),
	AECG_A(370, None),
	AECG_J(371, None),
	AECG_V3r(372, None),
	AECG_V4r(373, None),
	AECG_V5r(374, None),
	AECG_V6r(375, None),
	AECG_Ext(376, None),
	VECG_I(450, None),
	VECG_II(451, None),
	VECG_III(452, None),
	VECG_aVR(453, None),
	VECG_aVL(454, None),
	VECG_aVF(455, None),
	VECG_V1(456, None),
	VECG_V2(457, None),
	VECG_V3(458, None),
	VECG_V4(459, None),
	VECG_V5(460, None),
	VECG_V6(461, None),
	VECG_V7(462, None),
	VECG_V8(463, None),
	VECG_V9(464, None),
	VECG_NaVR(465, None),
	VECG_X(466, None),
	VECG_Y(467, None),
	VECG_Z(468, None),
	VECG_D(469, None),
	VECG_A(470, None),
	VECG_J(471, None),
	VECG_V3r(472, None),
	VECG_V4r(473, None),
	VECG_V5r(474, None),
	VECG_V6r(475, None),
	VECG_Ext(476, None),
	PBG_AGENT(550, None),
	PBG_N2O(551, None),
	PBG_O2(552, None),
	PBG_AGENT2(553, None),
	PBG_ETHANOL(554, None),
	PBG_PATM_MASTER(555, None),
	CO2(650, MmOfMercury),
	PCO2(651, None),
	SPO2(652, None),
	SPIRO_FVC_FLOW(660, LiterPerSecond),
	SPIRO_SVC_FLOW(661, LiterPerSecond),
	SPIRO_MVV_FLOW(662, LiterPerSecond),
	SPIRO_MV_FLOW(663, LiterPerSecond),
	SPIRO_FVC_VOLUME(664, Liter),
	SPIRO_SVC_VOLUME(665, Liter),
	SPIRO_MVV_VOLUME(666, Liter),
	SPIRO_MV_VOLUME(667, Liter),
	SPIRO_FLOW(668, LiterPerSecond),
	SPIRO_VOLUME(669, Liter),
	EEG1(700, None),
	EEG2(701, None),
	POWERSPEC1(702, None),
	POWERSPEC2(703, None),
	SAECG_X_FILTERED(800, Volt),
	SAECG_Y_FILTERED(801, Volt),
	SAECG_Z_FILTERED(802, Volt),
	SAECG_VECTOR_FILTERED(803, Volt),
	SAECG_X_DEVIATION(804, None),
	SAECG_Y_DEVIATION(805, None),
	SAECG_Z_DEVIATION(806, None),
	SAECG_VECTOR_DEVIATION(807, None),
	DEPRECATED_DEFI_ECG(850, Volt),
	DEFI_DELTA_Z1(851, Ohm),
	DEFI_DELTA_Z2(852, Ohm),
	DEFI_INFO(853, None),
	DEFI_IMPEDANCE(854, Ohm),
	EDI0(900, None),
	EDI1(901, None),
	DCI1(902, None),
	DCI2(903, None),
	AUDIO_RAW(950, None),
	/**
	 * At 1157 this id sits far outside the other blocks, so ids cannot serve as a dense array
	 * index.
	 */
	RESP_IMPEDANCE(1157, Ohm),

	;

	private final int id;
	/**
	 * Unit of the raw values; None where no unit is assigned.
	 */
	private final EUnit baseUnit;

	private EECGSignal(int id, EUnit baseUnit) {
		this.id = id;
		this.baseUnit = baseUnit;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	@Nonnull
	public String getName() {
		// Returns the constant's identifier, so lookupSignal(String) matches exactly that text,
		// e.g. ECG_V1. Renaming a constant changes how it is found by name.
		return name();
	}

	@Override
	@Nonnull
	public String getDisplayName() {
		// Reads the JVM default locale on every call, so the result follows any change to that
		// default.
		return getDisplayName(Locale.getDefault());
	}

	@Override
	@Nonnull
	public String getDisplayName(Locale locale) {
		// Translation goes through EnumTranslator, keyed on this constant rather than on the
		// stored fields.
		return EnumTranslator.translate(this, locale);
	}

	@Override
	@Nonnull
	public EUnit getBaseUnit() {
		return baseUnit;
	}

}
