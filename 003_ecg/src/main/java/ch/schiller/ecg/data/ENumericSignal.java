/*
 * Defines a fixed catalogue of numeric measurement signals. Each constant binds an integer id and
 * the base unit its values are expressed in, and the ISignal accessors return those two stored
 * values. getName returns the constant's declared identifier, and display names come from
 * EnumTranslator for this constant and a locale; the no-argument form uses the JVM default locale.
 * Ids fall into numeric blocks per measurement group, with gaps between blocks. This enum defines
 * no lookup from id to constant and does not check that ids are distinct.
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

/**
 * Numeric signals, each with an id and a base unit.
 */
public enum ENumericSignal implements ISignal {

	/**
	 * Declaration order fixes each constant's ordinal and the order of values(), and that order is
	 * independent of getId: HR has ordinal 0 but id 1000. Inserting a constant anywhere shifts the
	 * ordinal of every later constant but leaves every id unchanged.
	 */
	HR         (1000, EUnit.BeatsPerMinute),

	/**
	 * Id 1001 carries EUnit.None, so getBaseUnit reports no unit for it, unlike its 1000
	 * neighbour, which uses BeatsPerMinute.
	 */
	ASYS       (1001, EUnit.None),

	/**
	 * Eight Volt constants take the consecutive ids 1002 to 1009. The C7 to C10 and the remaining
	 * Volt constants of this family continue later, at 1039 to 1048.
	 */
	ECG_RAOS   (1002, EUnit.Volt),
	ECG_LAOS   (1003, EUnit.Volt),
	ECG_C1OS   (1004, EUnit.Volt),
	ECG_C2OS   (1005, EUnit.Volt),
	ECG_C3OS   (1006, EUnit.Volt),
	ECG_C4OS   (1007, EUnit.Volt),
	ECG_C5OS   (1008, EUnit.Volt),
	ECG_C6OS   (1009, EUnit.Volt),

	/**
	 * These three take ids 1010 to 1012 between the two Volt runs and have no unit.
	 */
	ECG_CAID   (1010, EUnit.None),
	ECG_VREV   (1011, EUnit.None),
	ECG_VGND   (1012, EUnit.None),

	/**
	 * Twelve unitless constants, ids 1013 to 1024, in the order I, II, III, aVL, aVF, aVR, V1 to
	 * V6. The slope block at 1026 repeats the same order, so the offset between matching constants
	 * is always 13 (ST_V1 1019, ST_SLOPE_J60_V1 1032).
	 */
	ST_I       (1013, EUnit.None),
	ST_II      (1014, EUnit.None),
	ST_III     (1015, EUnit.None),
	ST_aVL     (1016, EUnit.None),
	ST_aVF     (1017, EUnit.None),
	ST_aVR     (1018, EUnit.None),
	ST_V1      (1019, EUnit.None),
	ST_V2      (1020, EUnit.None),
	ST_V3      (1021, EUnit.None),
	ST_V4      (1022, EUnit.None),
	ST_V5      (1023, EUnit.None),
	ST_V6      (1024, EUnit.None),

	/**
	 * Id 1025 sits between the two twelve-constant blocks, which is why the slope block starts at
	 * 1026 instead of 1025.
	 */
	ESR        (1025, EUnit.None),

	/**
	 * All twelve slope constants use VoltPerSecond, so values read through getBaseUnit differ in
	 * unit from the unitless constants at 1013 to 1024.
	 */
	ST_SLOPE_J60_I  (1026, EUnit.VoltPerSecond),
	ST_SLOPE_J60_II (1027, EUnit.VoltPerSecond),
	ST_SLOPE_J60_III(1028, EUnit.VoltPerSecond),
	ST_SLOPE_J60_aVL(1029, EUnit.VoltPerSecond),
	ST_SLOPE_J60_aVF(1030, EUnit.VoltPerSecond),
	ST_SLOPE_J60_aVR(1031, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V1 (1032, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V2 (1033, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V3 (1034, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V4 (1035, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V5 (1036, EUnit.VoltPerSecond),
	ST_SLOPE_J60_V6 (1037, EUnit.VoltPerSecond),

	/**
	 * This run continues the ECG family from 1038 to 1048 after the slope block. Each constant
	 * here uses Volt.
	 */
	ST_NEG_MAX (1038, EUnit.Volt),
	ECG_C7OS (1039, EUnit.Volt),
	ECG_C8OS (1040, EUnit.Volt),
	ECG_C9OS (1041, EUnit.Volt),
	ECG_C10OS (1042, EUnit.Volt),
	ECG_EDI0NOS (1043, EUnit.Volt),
	ECG_EDI0POS (1044, EUnit.Volt),
	ECG_EDI1NOS (1045, EUnit.Volt),
	ECG_EDI1POS (1046, EUnit.Volt),
	ECG_LLOS (1047, EUnit.Volt),
	ECG_RLOS (1048, EUnit.Volt),

	//signal quality of ECG leads.
	ECG_RA_QUALITY (1050, EUnit.Percent),
	/**
	 * Together with ECG_RA_QUALITY, these fourteen constants fill 1050 to 1063 in Percent, so id
	 * 1049 is assigned to no constant in this enum.
	 */
	ECG_LA_QUALITY (1051, EUnit.Percent),
	ECG_LL_QUALITY (1052, EUnit.Percent),
	ECG_RL_QUALITY (1053, EUnit.Percent),
	ECG_C1_QUALITY (1054, EUnit.Percent),
	ECG_C2_QUALITY (1055, EUnit.Percent),
	ECG_C3_QUALITY (1056, EUnit.Percent),
	ECG_C4_QUALITY (1057, EUnit.Percent),
	ECG_C5_QUALITY (1058, EUnit.Percent),
	ECG_C6_QUALITY (1059, EUnit.Percent),
	ECG_C7_QUALITY (1060, EUnit.Percent),
	ECG_C8_QUALITY (1061, EUnit.Percent),
	ECG_C9_QUALITY (1062, EUnit.Percent),
	ECG_C10_QUALITY(1063, EUnit.Percent),

	/**
	 * Four groups of four with a stride of 4, so the S constant of group n has id 1100 + 4·(n−1);
	 * for group 3 that gives 1108. In each group the first three use MmOfMercury and the F
	 * constant uses BeatsPerMinute.
	 */
	P1S          (1100, EUnit.MmOfMercury),
	P1M          (1101, EUnit.MmOfMercury),
	P1D          (1102, EUnit.MmOfMercury),
	P1F          (1103, EUnit.BeatsPerMinute),

	P2S          (1104, EUnit.MmOfMercury),
	P2M          (1105, EUnit.MmOfMercury),
	P2D          (1106, EUnit.MmOfMercury),
	P2F          (1107, EUnit.BeatsPerMinute),

	P3S          (1108, EUnit.MmOfMercury),
	P3M          (1109, EUnit.MmOfMercury),
	P3D          (1110, EUnit.MmOfMercury),
	P3F          (1111, EUnit.BeatsPerMinute),

	P4S          (1112, EUnit.MmOfMercury),
	P4M          (1113, EUnit.MmOfMercury),
	P4D          (1114, EUnit.MmOfMercury),
	P4F          (1115, EUnit.BeatsPerMinute),
	/**
	 * CPP takes id 1116, directly after P4F at 1115, and has no unit.
	 */
	CPP          (1116, EUnit.None),

	/**
	 * Ids 1150 to 1156 run consecutively, then EtCO2 takes 1158, leaving 1157 unassigned. Units
	 * differ within the group: the CO2 constants before EtCO2 use MmOfMercury, while EtCO2 uses
	 * Percent.
	 */
	RR_I         (1150, EUnit.BeatsPerMinute),
	APNOE_I      (1151, EUnit.Second),
	RR_C         (1152, EUnit.BeatsPerMinute),
	APNOE_C      (1153, EUnit.Second),
	CO2_E_MMHG   (1154, EUnit.MmOfMercury),
	CO2_I_MMHG   (1155, EUnit.MmOfMercury),
	CO2_PRESS    (1156, EUnit.MmOfMercury),
	EtCO2        (1158, EUnit.Percent),

	/**
	 * Two triples at 1200 and 1203, stride 3, each in the order BeatsPerMinute, Percent, None.
	 */
	PP_1         (1200, EUnit.BeatsPerMinute),
	SPO2_1       (1201, EUnit.Percent),
	SPO2_SIGSTREN_1 (1202, EUnit.None),

	PP_2         (1203, EUnit.BeatsPerMinute),
	SPO2_2       (1204, EUnit.Percent),
	SPO2_SIGSTREN_2 (1205, EUnit.None),

	/**
	 * The remaining five take 1206 to 1210. SPO2_HB is the only one here without a unit.
	 */
	SPO2_CO      (1206, EUnit.Percent),
	SPO2_MET     (1207, EUnit.Percent),
	SPO2_HB      (1208, EUnit.None),
	SPO2_PVI     (1209, EUnit.Percent),
	SPO2_PI      (1210, EUnit.Percent),


	/**
	 * Twenty-seven consecutive ids from 1250 to 1276. Every constant in this run uses EUnit.None,
	 * so no unit can be derived for any of them from getBaseUnit.
	 */
	VENT_INSP_FLOW   (1250, EUnit.None),
	VENT_MEAN_PRESS  (1251, EUnit.None),
	VENT_OXYGEN      (1252, EUnit.None),
	VENT_COMPLIANCE  (1253, EUnit.None),
	VENT_TOTAL_FREQ  (1254, EUnit.None),
	VENT_PEAK_PRESS  (1255, EUnit.None),
	VENT_IE_RATIO    (1256, EUnit.None),
	VENT_INSP_RESIST (1257, EUnit.None),
	VENT_SPONT_FREQ  (1258, EUnit.None),
	VENT_EXP_MINVOL  (1259, EUnit.None),
	VENT_EXP_TIDVOL  (1260, EUnit.None),
	VENT_PLATEAU_PRESS(1261, EUnit.None),
	VENT_PEEP        (1262, EUnit.None),
	VENT_INSPVT      (1263, EUnit.None),
	VENT_EXP_TIME    (1264, EUnit.None),
	VENT_INSP_TIME    (1265, EUnit.None),
	VENT_EXP_RESIST    (1266, EUnit.None),
	VENT_EXP_FLOW      (1267, EUnit.None),
	VENT_EXP_RC      (1268, EUnit.None),
	VENT_INSP_RC    (1269, EUnit.None),
	VENT_AUTOPPEP      (1270, EUnit.None),
	VENT_PRESS_MIN    (1271, EUnit.None),
	VENT_INSP_PRESS      (1272, EUnit.None),
	VENT_VT_LEAK      (1273, EUnit.None),
	VENT_P01      (1274, EUnit.None),
	VENT_WOB      (1275, EUnit.None),
	VENT_PTP      (1276, EUnit.None),

	/**
	 * Ids 1300 to 1306. Pressure-like values use MmOfMercury, the PULS constant uses
	 * BeatsPerMinute, and the TIME and ERRNO constants are unitless.
	 */
	NIBP_SYS     (1300, EUnit.MmOfMercury),
	NIBP_MEAN    (1301, EUnit.MmOfMercury),
	NIBP_DIA     (1302, EUnit.MmOfMercury),
	NIBP_PULS    (1303, EUnit.BeatsPerMinute),
	NIBP_CUFF    (1304, EUnit.MmOfMercury),
	NIBP_TIME    (1305, EUnit.None),
	NIBP_ERRNO   (1306, EUnit.None),

	/**
	 * Only T1 and T2 (1400, 1401) carry a unit, Celcius. Every other constant from 1402 to 1415
	 * uses EUnit.None.
	 */
	T1         (1400, EUnit.Celcius),
	T2         (1401, EUnit.Celcius),
	DT1        (1402, EUnit.None),
	DT2        (1403, EUnit.None),
	TINJEK     (1404, EUnit.None),
	TKATH      (1405, EUnit.None),

	/**
	 * The OFF and OHM constants continue without gaps up to 1415, keeping the T1 variant before
	 * the T2 variant where both exist.
	 */
	T1OFF      (1406, EUnit.None),
	T2OFF      (1407, EUnit.None),

	T1OHM      (1408, EUnit.None),
	T2OHM      (1409, EUnit.None),
	T1R2OHM    (1410, EUnit.None),
	T2R2OHM    (1411, EUnit.None),
	TINJEK_OHM (1412, EUnit.None),
	TKATH_OHM  (1413, EUnit.None),

	TINJEK_R2OHM(1414, EUnit.None),
	TKATH_R2OHM(1415, EUnit.None),

	/**
	 * Eight unitless constants at 1450 to 1457. Numbering resumes at 1458 for the three constants
	 * that follow.
	 */
	DIAG_11      (1450, EUnit.None),
	DIAG_12      (1451, EUnit.None),
	DIAG_13      (1452, EUnit.None),
	DIAG_14      (1453, EUnit.None),
	DIAG_21      (1454, EUnit.None),
	DIAG_22      (1455, EUnit.None),
	DIAG_23      (1456, EUnit.None),
	DIAG_24      (1457, EUnit.None),

	DIAGNOSE_PORTNO (1458, EUnit.None),
	CONNECT_STATUS (1459, EUnit.None),
	BATTERY_STATE (1460, EUnit.None),

	/**
	 * These are the only two constants in the enum that use Degree, at 1461 and 1462.
	 */
	LATITUDE(1461, EUnit.Degree),
	LONGITUDE(1462, EUnit.Degree),

	/**
	 * Seven unitless constants at 1500 to 1506.
	 */
	TCM_PO2     (1500, EUnit.None),
	TCM_PCO2    (1501, EUnit.None),
	TCM_TEMP    (1502, EUnit.None),
	MON_STATE	(1503, EUnit.None),
	PCO2        (1504, EUnit.None),
	PO2         (1505, EUnit.None),
	PTEMP       (1506, EUnit.None),

	/**
	 * Fifteen unitless constants at 1550 to 1564. The last three are indented with spaces instead
	 * of tabs, which has no effect on the enum.
	 */
	PBG_PATM        (1550, EUnit.None),
	PBG_MISC_DATA   (1551, EUnit.None),
	PBG_AGT1_ID     (1552, EUnit.None),
	PBG_AGT2_ID     (1553, EUnit.None),
	PBG_AGT1_E      (1554, EUnit.None),
	PBG_AGT1_I      (1555, EUnit.None),
	PBG_AGT2_E      (1556, EUnit.None),
	PBG_AGT2_I      (1557, EUnit.None),
	PBG_N2O_E       (1558, EUnit.None),
	PBG_N2O_I       (1559, EUnit.None),
	PBG_O2_E        (1560, EUnit.None),
	PBG_O2_I        (1561, EUnit.None),
   	PBG_ETH_E       (1562, EUnit.None),
   	PBG_ETH_I       (1563, EUnit.None),
   	PBG_PATM_MASTER	(1564, EUnit.None),

	/**
	 * Ids 1600 to 1615, all unitless. The HL4 constants continue the same run directly after
	 * HEMO_RVSWI at 1611.
	 */
	HEMO_CO			(1600, EUnit.None),
	HEMO_CI			(1601, EUnit.None),
	HEMO_SV			(1602, EUnit.None),
	HEMO_SVI		(1603, EUnit.None),
	HEMO_SVR		(1604, EUnit.None),
	HEMO_SVRI		(1605, EUnit.None),
	HEMO_PVR		(1606, EUnit.None),
	HEMO_PVRI		(1607, EUnit.None),
	HEMO_LVSW		(1608, EUnit.None),
	HEMO_LVSWI		(1609, EUnit.None),
	HEMO_RVSW		(1610, EUnit.None),
	HEMO_RVSWI		(1611, EUnit.None),
	HL4_HR			(1612, EUnit.None),
	HL4_ZO			(1613, EUnit.None),
	HL4_EI			(1614, EUnit.None),
	HL4_LVET		(1615, EUnit.None),

	/**
	 * Seven unitless constants at 1650 to 1656.
	 */
	OXY_CaO2		(1650, EUnit.None),
	OXY_CvO2		(1651, EUnit.None),
	OXY_VO2			(1652, EUnit.None),
	OXY_O2ER		(1653, EUnit.None),
	OXY_DO2			(1654, EUnit.None),
	OXY_AVDO2		(1655, EUnit.None),
	OXY_QSQT		(1656, EUnit.None),

	/**
	 * Offsets follow the same 1 to 4 numbering as the pressure groups at 1100, one id each from
	 * 1750 to 1753.
	 */
	P1_OFFSET(1750, EUnit.None),
	P2_OFFSET(1751, EUnit.None),
	P3_OFFSET(1752, EUnit.None),
	P4_OFFSET(1753, EUnit.None),

	FiO2(1800, EUnit.None),
	/**
	 * UNDEFINED is an ordinary constant with id 1805 and no unit. Nothing in this enum maps
	 * unknown ids to it or treats it differently from the others.
	 */
	UNDEFINED(1805, EUnit.None),

	/**
	 * Ids 1900 to 1918. Every constant shares its unit with its related entries: SPEED and
	 * SPEED_MAX use KilometerPerHour, LOAD variants use Watt, and DURATION variants use Second.
	 */
	ERGO_SPEED		(1900, EUnit.KilometerPerHour),
	ERGO_ELEVATION  (1901, EUnit.Percent),
	ERGO_LOAD		(1902, EUnit.Watt),
	ERGO_BIKESPEED  (1903, EUnit.RPM),
	ERGO_METS		(1904, EUnit.None),
	ERGO_LOAD_MAX_INT(1905, EUnit.Watt),
	ERGO_METS_MAX_INT(1906, EUnit.None),
	ERGO_LOAD_MAX(1907, EUnit.Watt),
	ERGO_LOAD_MAX_PRESET(1908, EUnit.Watt),
	ERGO_LOAD_MAX_REL(1909, EUnit.Percent),
	ERGO_DURATION_PREPHASE(1910, EUnit.Second),
	ERGO_DURATION_WARMUP(1911, EUnit.Second),
	ERGO_DURATION_EXER(1912, EUnit.Second),
	ERGO_DURATION_RECOVER(1913, EUnit.Second),
	ERGO_DURATION_RECORDING(1914, EUnit.Second),
	ERGO_METS_INT	(1915, EUnit.None),
	ERGO_SPEED_MAX	(1916, EUnit.KilometerPerHour),
	ERGO_ELEVATION_MAX(1917, EUnit.Percent),
	ERGO_BIKESPEED_MAX(1918, EUnit.RPM),

	/**
	 * The EXER block starts at 1920, so 1919 is unused. Its heart-rate, pressure and product
	 * constants use BeatsPerMinute, MmOfMercury and MmOfMercuryPerMinute respectively, and the REL
	 * constant uses Percent.
	 */
	EXER_BORG_SCALE	(1920, EUnit.None),
	EXER_VES_COUNT  (1921, EUnit.None),
	EXER_HR_REST	(1922, EUnit.BeatsPerMinute),
	EXER_HR_MAX     (1923, EUnit.BeatsPerMinute),
	EXER_HR_PRESET	(1924, EUnit.BeatsPerMinute),
	EXER_HR_REL		(1925, EUnit.Percent),
	EXER_BPSYS_REST (1926, EUnit.MmOfMercury),
	EXER_BPDIA_REST (1927, EUnit.MmOfMercury),
	EXER_BPSYS_MAX  (1928, EUnit.MmOfMercury),
	EXER_BPDIA_MAX	(1929, EUnit.MmOfMercury),
	EXER_HRXBP_REST	(1930, EUnit.MmOfMercuryPerMinute),
	EXER_HRXBP_MAX	(1931, EUnit.MmOfMercuryPerMinute),

	/**
	 * ERGO constants resume here with ids 1932 to 1941, interleaved with two EXER constants. This
	 * shows that neither the name prefix nor declaration order decides the id: ERGO_METS_PRESET
	 * (1940) sits far from ERGO_METS (1904).
	 */
	ERGO_PWC130		(1932, EUnit.Watt),
	ERGO_PWC150		(1933, EUnit.Watt),
	ERGO_PWC170		(1934, EUnit.Watt),
	ERGO_PWCREL130	(1935, EUnit.Percent),
	ERGO_PWCREL150	(1936, EUnit.Percent),
	ERGO_PWCREL170	(1937, EUnit.Percent),
	EXER_DOUBLE_PROD_RATIO (1938, EUnit.Percent),
	EXER_LACTATE	(1939, EUnit.MillimolPerLiter),
	ERGO_METS_PRESET(1940, EUnit.None),
	ERGO_METS_REL(1941, EUnit.Percent),

	/**
	 * Six unitless constants at 2000 to 2005.
	 */
	ARRH_VTACHY (2000, EUnit.None),
	ARRH_BIGEM (2001, EUnit.None),
	ARRH_TRIGEM (2002, EUnit.None),
	ARRH_SVTACHY (2003, EUnit.None),
	ARRH_VFVTWAVE (2004, EUnit.None),
	ARRH_VES_RATE (2005, EUnit.None),

	/**
	 * Two parallel sets of seven with a stride of 7, suffix 1 at 2102 and suffix 2 at 2109; for
	 * example, EEG_POWER1 2106 becomes EEG_POWER2 2113. Impedance constants follow at 2116 to
	 * 2120.
	 */
	EEG_INDEX (2100, EUnit.None),
	EEG_STAGE (2101, EUnit.None),
	EEG_DELTAREL1 (2102, EUnit.None),
	EEG_THETAREL1 (2103, EUnit.None),
	EEG_ALPHAREL1 (2104, EUnit.None),
	EEG_BETAREL1 (2105, EUnit.None),
	EEG_POWER1 (2106, EUnit.None),
	EEG_MEDIAN1 (2107, EUnit.None),
	EEG_EDGEFREQ1 (2108, EUnit.None),

	EEG_DELTAREL2 (2109, EUnit.None),
	EEG_THETAREL2 (2110, EUnit.None),
	EEG_ALPHAREL2 (2111, EUnit.None),
	EEG_BETAREL2 (2112, EUnit.None),
	EEG_POWER2 (2113, EUnit.None),
	EEG_MEDIAN2 (2114, EUnit.None),
	EEG_EDGEFREQ2 (2115, EUnit.None),

	EEG_IMP1A (2116, EUnit.None),
	EEG_IMP1B (2117, EUnit.None),
	EEG_IMPREF (2118, EUnit.None),
	EEG_IMP2A (2119, EUnit.None),
	EEG_IMP2B (2120, EUnit.None),

	/**
	 * A single constant holds the whole 2200 block.
	 */
	DEVICE_ONLINE  (2200, EUnit.None),

	/**
	 * Ids 2300 to 2305. V_PO2REG shares this block even though its prefix differs.
	 */
	FUZZY_APNOE (2300, EUnit.None),
	FUZZY_OUT1 (2301, EUnit.None),
	FUZZY_OUT2 (2302, EUnit.None),
	FUZZY_OUT3 (2303, EUnit.None),
	FUZZY_HFMINPP (2304, EUnit.None),
	V_PO2REG (2305, EUnit.None),

	/**
	 * Ids 2400 to 2404. Only the two DURATION constants carry a unit, Second.
	 */
	PM_FREQUENCY (2400, EUnit.None),
	PM_VV_INTERVAL (2401, EUnit.None),
	PM_AV_INTERVAL (2402, EUnit.None),
	PM_V_DURATION (2403, EUnit.Second),
	PM_A_DURATION (2404, EUnit.Second),

	/**
	 * Ids 2500 to 2520. Timing constants use Second, amplitude and noise constants use Volt, the
	 * count and flag constants are unitless, and the last one uses BeatsPerMinute.
	 */
	SAECG_MASTER_THRESHOLD (2500, EUnit.None),
	SAECG_ACCEPTED_BEATS (2501, EUnit.None),
	SAECG_REJECTED_BEATS (2502, EUnit.None),

	SAECG_QRS_ON_AVG (2503, EUnit.Second),
	SAECG_QRS_ON_RES (2504, EUnit.Second),
	SAECG_QRS_ON_MAN (2505, EUnit.Second),	// Manually detected QRS onset
	SAECG_QRS_REF_RES (2506, EUnit.Second),

	SAECG_QRS_OFF_AVG (2507, EUnit.Second),
	SAECG_QRS_OFF_RES (2508, EUnit.Second),
	SAECG_QRS_OFF_MAN (2509, EUnit.Second),	// Manually detected QRS offset

	SAECG_QRS_DURATION_AVG (2510, EUnit.Second),
	SAECG_QRS_DURATION_RES (2511, EUnit.Second),

	SAECG_LAS_DURATION_FLT (2512, EUnit.Second),
	SAECG_LAS_DURATION_RES (2513, EUnit.Second),

	SAECG_RMS40MS_FLT (2514, EUnit.Volt),
	SAECG_RMS40MS_RES (2515, EUnit.Volt),

	SAECG_ESTIMATED_NOISE_FLT (2516, EUnit.Volt),
	SAECG_ESTIMATED_NOISE_RES (2517, EUnit.Volt),

	SAECG_PATHOLOG_FLT (2518, EUnit.None),
	SAECG_PATHOLOG_RES (2519, EUnit.None),

	SAECG_HR (2520, EUnit.BeatsPerMinute),

	/**
	 * Three constants at 2600 to 2602. Only DEFI_HR carries a unit.
	 */
	DEFI_ZPAT (2600, EUnit.None),
	DEFI_PATIMP (2601, EUnit.None),
	DEFI_HR (2602, EUnit.BeatsPerMinute),

	/**
	 * Measured values run from 2700 to 2777. Volumes use Liter, flows LiterPerSecond, ratios
	 * Percent, times Second, and rates BreathsPerMinute.
	 */
	SPIRO_FVC (2700, EUnit.Liter),
	SPIRO_FEV0_5 (2701, EUnit.Liter),
	SPIRO_FEV1_0 (2702, EUnit.Liter),
	SPIRO_FEV3_0 (2703, EUnit.Liter),
	SPIRO_FEV0_5_FVC_RAT (2704, EUnit.Percent),
	SPIRO_FEV1_0_FVC_RAT (2705, EUnit.Percent),
	SPIRO_FEV3_0_FVC_RAT (2706, EUnit.Percent),
	SPIRO_FEF0_2_1_2 (2707, EUnit.LiterPerSecond),
	SPIRO_FEF25_75_PCT (2708, EUnit.LiterPerSecond),
	SPIRO_FEF75_85_PCT (2709, EUnit.LiterPerSecond),
	SPIRO_PEF (2710, EUnit.LiterPerSecond),
	SPIRO_MEF75_PCT (2711, EUnit.LiterPerSecond),
	SPIRO_MEF50_PCT (2712, EUnit.LiterPerSecond),
	SPIRO_MEF25_PCT (2713, EUnit.LiterPerSecond),
	SPIRO_FIVC (2714, EUnit.Liter),
	SPIRO_FIV1 (2715, EUnit.Liter),
	SPIRO_FIV1_FIVC_RAT (2716, EUnit.Percent),
	SPIRO_FIV1_FVC_RAT (2717, EUnit.Percent),
	SPIRO_PIF (2718, EUnit.LiterPerSecond),
	SPIRO_MIF50_PCT (2719, EUnit.LiterPerSecond),
	SPIRO_SVC (2720, EUnit.Liter),
	SPIRO_ERV (2721, EUnit.Liter),
	SPIRO_IRV (2722, EUnit.Liter),
	SPIRO_SVC_TV (2723, EUnit.Liter),
	SPIRO_MVV (2724, EUnit.Liter),
	SPIRO_MV_RR (2725, EUnit.BreathsPerMinute),
	SPIRO_MV (2726, EUnit.Liter),
	SPIRO_FEV1_0_VC_RAT (2727, EUnit.Percent),
	SPIRO_FEV6_0 (2728, EUnit.Liter),
	SPIRO_FEV6_0_FVC_RAT (2729, EUnit.Percent),
	SPIRO_MVV_TV (2730, EUnit.Liter),
	SPIRO_MV_TV (2731, EUnit.Liter),
	SPIRO_MVV_RR (2732, EUnit.BreathsPerMinute),
	SPIRO_FET2575 (2733, EUnit.Second),
	SPIRO_FET (2734, EUnit.Second),
	SPIRO_FEV1_0_FEV6_0_RAT (2735, EUnit.Percent),
	SPIRO_AEX (2736, EUnit.SquareLitrePerSecond),
	SPIRO_AIN (2737, EUnit.SquareLitrePerSecond),
	SPIRO_IVC (2738, EUnit.Liter),
	SPIRO_EVC (2739, EUnit.Liter),
	SPIRO_VCMAX (2740, EUnit.Liter),
	SPIRO_IC (2741, EUnit.Liter),
	SPIRO_TIN (2742, EUnit.Second),
	SPIRO_TEX (2743, EUnit.Second),
	SPIRO_TTOT (2744, EUnit.Second),
	SPIRO_BF (2745, EUnit.BreathsPerMinute),
	SPIRO_SVC_MV (2746, EUnit.LiterPerMinute),
	SPIRO_MVVT (2747, EUnit.Second),
	/**
	 * SPIRO_LUNG_AGE (2748) is the one measured value without a unit, and it has no _Z
	 * counterpart. For that reason the Z block skips 2848.
	 */
	SPIRO_LUNG_AGE (2748, EUnit.None),
	SPIRO_FEF25_PCT (2749, EUnit.LiterPerSecond),
	SPIRO_FEF50_PCT (2750, EUnit.LiterPerSecond),
	SPIRO_FEF75_PCT (2751, EUnit.LiterPerSecond),
	SPIRO_FEV2_0 (2752, EUnit.Liter),
	SPIRO_FEV2_0_FVC_RAT (2753, EUnit.Percent),
	SPIRO_FIV0_5 (2754, EUnit.Liter),
	SPIRO_FIV2_0 (2755, EUnit.Liter),
	SPIRO_FIV3_0 (2756, EUnit.Liter),
	SPIRO_FIV6_0 (2757, EUnit.Liter),
	SPIRO_FIF25_PCT (2758, EUnit.LiterPerSecond),
	SPIRO_FIF75_PCT (2759, EUnit.LiterPerSecond),
	SPIRO_FIF50_FEF50_RAT (2760, EUnit.Percent),
	SPIRO_FEF25_50_PCT (2761, EUnit.LiterPerSecond),
	SPIRO_FEF50_75_PCT (2762, EUnit.LiterPerSecond),
	SPIRO_FIF25_75_PCT (2763, EUnit.LiterPerSecond),
	SPIRO_FIF25_50_PCT (2764, EUnit.LiterPerSecond),
	SPIRO_FIF50_75_PCT (2765, EUnit.LiterPerSecond),
	SPIRO_FIF75_85_PCT (2766, EUnit.LiterPerSecond),
	SPIRO_FIF0_2_1_2 (2767, EUnit.LiterPerSecond),
	SPIRO_FEV2_0_SVC_RAT (2768, EUnit.Percent),
	SPIRO_FEV0_5_SVC_RAT (2769, EUnit.Percent),
	SPIRO_FEV1_0_SVC_RAT (2770, EUnit.Percent),
	SPIRO_FEV3_0_SVC_RAT (2771, EUnit.Percent),
	SPIRO_FIF50_PCT (2772, EUnit.LiterPerSecond),
	SPIRO_MIF25_PCT (2773, EUnit.LiterPerSecond),
	SPIRO_MIF75_PCT (2774, EUnit.LiterPerSecond),
	SPIRO_MMEF (2775, EUnit.LiterPerSecond),
	SPIRO_MIF50_MEF50_RAT (2776, EUnit.Percent),
	SPIRO_FEV1_0_VCMAX_RAT (2777, EUnit.Percent),

	/**
	 * Three unitless constants at 2790 to 2792, between the measured block and the Z block.
	 */
	SPIRO_BE_VOLUME_OK (2790, EUnit.None),
	SPIRO_FET_OK (2791, EUnit.None),
	SPIRO_EOT_VOLUME_OK (2792, EUnit.None),

	/**
	 * Each _Z constant takes its base constant's id plus 100 and EUnit.None; for example,
	 * SPIRO_FVC 2700 becomes SPIRO_FVC_Z 2800, and SPIRO_FEV1_0_VCMAX_RAT 2777 becomes 2877.
	 */
	SPIRO_FVC_Z (2800, EUnit.None),
	SPIRO_FEV0_5_Z (2801, EUnit.None),
	SPIRO_FEV1_0_Z (2802, EUnit.None),
	SPIRO_FEV3_0_Z (2803, EUnit.None),
	SPIRO_FEV0_5_FVC_RAT_Z (2804, EUnit.None),
	SPIRO_FEV1_0_FVC_RAT_Z (2805, EUnit.None),
	SPIRO_FEV3_0_FVC_RAT_Z (2806, EUnit.None),
	SPIRO_FEF0_2_1_2_Z (2807, EUnit.None),
	SPIRO_FEF25_75_PCT_Z (2808, EUnit.None),
	SPIRO_FEF75_85_PCT_Z (2809, EUnit.None),
	SPIRO_PEF_Z (2810, EUnit.None),
	SPIRO_MEF75_PCT_Z (2811, EUnit.None),
	SPIRO_MEF50_PCT_Z (2812, EUnit.None),
	SPIRO_MEF25_PCT_Z (2813, EUnit.None),
	SPIRO_FIVC_Z (2814, EUnit.None),
	SPIRO_FIV1_Z (2815, EUnit.None),
	SPIRO_FIV1_FIVC_RAT_Z (2816, EUnit.None),
	SPIRO_FIV1_FVC_RAT_Z (2817, EUnit.None),
	SPIRO_PIF_Z (2818, EUnit.None),
	SPIRO_MIF50_PCT_Z (2819, EUnit.None),
	SPIRO_SVC_Z (2820, EUnit.None),
	SPIRO_ERV_Z (2821, EUnit.None),
	SPIRO_IRV_Z (2822, EUnit.None),
	SPIRO_SVC_TV_Z (2823, EUnit.None),
	SPIRO_MVV_Z (2824, EUnit.None),
	SPIRO_MV_RR_Z (2825, EUnit.None),
	SPIRO_MV_Z (2826, EUnit.None),
	SPIRO_FEV1_0_VC_RAT_Z (2827, EUnit.None),
	SPIRO_FEV6_0_Z (2828, EUnit.None),
	SPIRO_FEV6_0_FVC_RAT_Z (2829, EUnit.None),
	SPIRO_MVV_TV_Z (2830, EUnit.None),
	SPIRO_MV_TV_Z (2831, EUnit.None),
	SPIRO_MVV_RR_Z (2832, EUnit.None),
	SPIRO_FET2575_Z (2833, EUnit.None),
	SPIRO_FET_Z (2834, EUnit.None),
	SPIRO_FEV1_0_FEV6_0_RAT_Z (2835, EUnit.None),
	SPIRO_AEX_Z (2836, EUnit.None),
	SPIRO_AIN_Z (2837, EUnit.None),
	SPIRO_IVC_Z (2838, EUnit.None),
	SPIRO_EVC_Z (2839, EUnit.None),
	SPIRO_VCMAX_Z (2840, EUnit.None),
	SPIRO_IC_Z (2841, EUnit.None),
	SPIRO_TIN_Z (2842, EUnit.None),
	SPIRO_TEX_Z (2843, EUnit.None),
	SPIRO_TTOT_Z (2844, EUnit.None),
	SPIRO_BF_Z (2845, EUnit.None),
	SPIRO_SVC_MV_Z (2846, EUnit.None),
	SPIRO_MVVT_Z (2847, EUnit.None),
	/**
	 * Numbering jumps from 2847 to 2849 here because 2748 has no Z counterpart.
	 */
	SPIRO_FEF25_PCT_Z (2849, EUnit.None),
	SPIRO_FEF50_PCT_Z (2850, EUnit.None),
	SPIRO_FEF75_PCT_Z (2851, EUnit.None),
	SPIRO_FEV2_0_Z (2852, EUnit.None),
	SPIRO_FEV2_0_FVC_RAT_Z (2853, EUnit.None),
	SPIRO_FIV0_5_Z (2854, EUnit.None),
	SPIRO_FIV2_0_Z (2855, EUnit.None),
	SPIRO_FIV3_0_Z (2856, EUnit.None),
	SPIRO_FIV6_0_Z (2857, EUnit.None),
	SPIRO_FIF25_PCT_Z (2858, EUnit.None),
	SPIRO_FIF75_PCT_Z (2859, EUnit.None),
	SPIRO_FIF50_FEF50_RAT_Z (2860, EUnit.None),
	SPIRO_FEF25_50_PCT_Z (2861, EUnit.None),
	SPIRO_FEF50_75_PCT_Z (2862, EUnit.None),
	SPIRO_FIF25_75_PCT_Z (2863, EUnit.None),
	SPIRO_FIF25_50_PCT_Z (2864, EUnit.None),
	SPIRO_FIF50_75_PCT_Z (2865, EUnit.None),
	SPIRO_FIF75_85_PCT_Z (2866, EUnit.None),
	SPIRO_FIF0_2_1_2_Z (2867, EUnit.None),
	SPIRO_FEV2_0_SVC_RAT_Z (2868, EUnit.None),
	SPIRO_FEV0_5_SVC_RAT_Z (2869, EUnit.None),
	SPIRO_FEV1_0_SVC_RAT_Z (2870, EUnit.None),
	SPIRO_FEV3_0_SVC_RAT_Z (2871, EUnit.None),
	SPIRO_FIF50_PCT_Z (2872, EUnit.None),
	SPIRO_MIF25_PCT_Z (2873, EUnit.None),
	SPIRO_MIF75_PCT_Z (2874, EUnit.None),
	SPIRO_MMEF_Z (2875, EUnit.None),
	SPIRO_MIF50_MEF50_RAT_Z (2876, EUnit.None),
	SPIRO_FEV1_0_VCMAX_RAT_Z (2877, EUnit.None) ;

	/**
	 * The integer returned by getId. It is fixed per constant at construction and is independent
	 * of the ordinal and of the constant's name.
	 */
	private final int id;
	/**
	 * The unit returned by getBaseUnit. It is set once per constant and is never reassigned.
	 */
	private final EUnit baseUnit;

	/**
	 * Runs once for each constant when the enum class initialises, storing the two literal
	 * arguments from its declaration. Enum constructors cannot be called from anywhere else.
	 */
	private ENumericSignal (final int id, final EUnit baseUnit) {
		this.id = id;
		this.baseUnit = baseUnit;
	}

	/**
	 * Returns the stored number directly, with no lookup or computation.
	 */
	@Override
	public int getId () {
		return this.id;
	}

	/**
	 * Returns the declared identifier through name(), such as "SPIRO_FVC_Z". Renaming a constant
	 * therefore changes this result while getId stays the same.
	 */
	@Override
	public String getName () {
		return this.name();
	}

	/**
	 * Reads Locale.getDefault() on each call, so a later change to the default locale alters what
	 * the next call returns.
	 */
	@Override
	public String getDisplayName () {
		return getDisplayName(Locale.getDefault());
	}

	/**
	 * Passes this constant and the given locale to EnumTranslator.translate and returns its result
	 * unchanged.
	 */
	@Override
	public String getDisplayName (final Locale locale) {
		return EnumTranslator.translate(this, locale);
	}

	/**
	 * Returns the unit set in the constructor.
	 */
	@Override
	public EUnit getBaseUnit () {
		return this.baseUnit;
	}
}
