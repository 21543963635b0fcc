/*
 * Collects numeric codes for the native ETM interface: age units, advice types, patient sex,
 * measurement sentinels, sample lengths, beat type and shape codes, setting keys and global
 * measurement indexes. It also holds two fixed lead lists for the Wellens table. Every member is a
 * static final constant and the class cannot be instantiated, so callers read the values directly.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ETMNativeDefines {

	/**
	 * The constructor is private, so no code outside the class can create an instance.
	 */
	private ETMNativeDefines() {
		// static
	}
	
	// Age unit
	public static final short AU_NOT_DEFINED = 0;
	public static final short AU_YEARS = 1;
	public static final short AU_MONTHS = 2;
	public static final short AU_WEEKS = 3;
	public static final short AU_DAYS = 4;
	
	// Advice type
	public static final short AD_OFF = 0;
	/**
	 * The AD_ codes match the first three EAdviceType ids; Athletes2017, with id 3, has no AD_
	 * constant here.
	 */
	public static final short AD_CCAA = 1;
	public static final short AD_ATHLETES = 2;
	
	// Patient sex
	public static final short PS_NOT_DEFINED = 0;
	/**
	 * These PS_ values are what ETMConfig.getGenderAsShort returns.
	 */
	public static final short PS_MALE = 1;
	public static final short PS_FEMALE = 2;
	
	public static final int WEAKCORR_AVERFB = 1;
	public static final int NROFJP = 11;
	public static final int DELTAJP = 10;
	public static final int NROFINTERPRCODE = 30;
	public static final int CORRWINDOW = 40;
	public static final int GENERALLYND_MEAS = 0;
	public static final int NOTCOMPUTED_MEAS = 29999; //- not computable
	public static final int NOTFOUND_MEAS = 19999;    //- beat not found
	public static final int NO_MEAS = 10000;          //- signal not found

	/**
	 * Sampling frequencies in Hz.
	 */
	public static final int SF_500HZ = 500;
	public static final int SF_1KHZ = 1000;
	
	/**
	 * Lengths are counted in samples: 10 s at 500 Hz gives 10 × 500 = 5000, and at 1000 Hz it
	 * gives 10000.
	 */
	public static final int RL_10S500HZ = 5000;    //- rhythmus length, 10 s, 500 Hz
	public static final int RL_300S500HZ = 33068;  //- rhythmus length, 300 s, 500 Hz
	public static final int RL_2000S500HZ = 34768; //- rhythmus length 2000 s, 500 Hz
 	public static final int MAXOF_RL = 5000;       //- maximum rhythmus length

 	public static final int RL_10S1KHZ = 10000;    //- rhythmus length, 10 s, 1000 Hz
 	public static final int RL_300S1KHZ = 33068;   //- rhythmus length, 300 s, 1000 Hz
 	public static final int RL_2000S1KHZ = 34768;  //- rhythmus length 2000 s, 1000 Hz
 	
 	/**
 	 * Median lengths follow the same rule: 1.2 s × 500 Hz = 600 samples, and 1.2 s × 1000 Hz =
 	 * 1200.
 	 */
 	public static final int ML_1_0S500HZ = 500;  //- median length, 1.0s, 500 Hz
 	public static final int ML_1_2S500HZ = 600;  //- median length, 1.2s, 500 Hz
 	public static final int MAXOF_ML = 600;       //- median length, 1.2s, 500 Hz

 	public static final int ML_1_0S1KHZ = 1000;  //- median length, 1.0s, 1000 Hz
 	public static final int ML_1_2S1KHZ = 1200;  //- median length, 1.2s, 1000 Hz
 	
 	/**
 	 * Beat type codes. The exercise set below repeats values 0, 1 and 8 but has nothing matching
 	 * REF_BEAT_TYPE_AUTO_TY.
 	 */
 	public static final int UNSPECIFIED_TY = 0;
 	public static final int OTHER_TY = 1;
 	public static final int REF_BEAT_TYPE_0_TY = 8;
 	public static final int REF_BEAT_TYPE_AUTO_TY = 9;
 	
 	public static final int UNSPECIFIED_TY_EXER = 0;
 	public static final int OTHER_TY_EXER = 1;
 	public static final int REF_BEAT_TYPE_0_TY_EXER = 8;
 	
 	/**
 	 * Consecutive codes 0 to 6, with 0 meaning unspecified.
 	 */
 	public static final int UNSPECIFIED_MO = 0;
 	public static final int POS_MO = 1;
 	public static final int NEG_MO = 2;
 	public static final int POSNEG_MO = 3;
 	public static final int NEGPOS_MO = 4;
 	public static final int POSNEGPOS_MO = 5;
 	public static final int NEGPOSNEG_MO = 6;
 	 	
 	/**
 	 * BC codes 0 to 2, where 0 is NO_BIGEMINUS_BC.
 	 */
 	public static final int NO_BIGEMINUS_BC = 0;
 	public static final int BIGEMINUS_0_BC = 1;
 	public static final int BIGEMINUS_1_BC = 2;
 	
 	public static final short ADVICE_CODES = 6;
 	public static final short TABLE_WELLENS_SCORE = 16;
 	
 	/**
 	 * Both Wellens lists are unmodifiable views, so add or set on them throws
 	 * UnsupportedOperationException. This row list holds 7 entries: index 0 is CCAA_LEFT_MAIN and
 	 * index 6 is CCAA_S3V_NAR.
 	 */
 	public static final List<ELeadMeasurement> WELLENS_TABLE_ROW_SIGNALS = Collections.unmodifiableList(Arrays.asList(
            ELeadMeasurement.CCAA_LEFT_MAIN,
            ELeadMeasurement.CCAA_LAD_PROX,
            ELeadMeasurement.CCAA_LAD_DIST,
            ELeadMeasurement.CCAA_RCA_PROX,
            ELeadMeasurement.CCAA_RCA_DIST,
            ELeadMeasurement.CCAA_LCX,
            ELeadMeasurement.CCAA_S3V_NAR
    ));

    /**
     * This list holds 14 columns: index 12 is ECG_V4R, and the last, index 13, is
     * EECGSignal.UNDEFINED.
     */
    public static final List<EECGSignal> WELLENS_TABLE_COLUMNS_SIGNALS = Collections.unmodifiableList(Arrays.asList(
            EECGSignal.ECG_I,
            EECGSignal.ECG_II,
            EECGSignal.ECG_III,
            EECGSignal.ECG_aVR,
            EECGSignal.ECG_aVL,
            EECGSignal.ECG_aVF,
            EECGSignal.ECG_V1,
            EECGSignal.ECG_V2,
            EECGSignal.ECG_V3,
            EECGSignal.ECG_V4,
            EECGSignal.ECG_V5,
            EECGSignal.ECG_V6,
            EECGSignal.ECG_V4R,
            EECGSignal.UNDEFINED
    ));
    
 	/**
 	 * Setting keys run 1 to 21 without gaps. SA_PACESPIKE takes key 12 despite its different
 	 * prefix.
 	 */
 	public static final short SE_SAMPLE_FREQUENCY = 1;
    public static final short SE_AMPLITUDE_RESOLUTION = 2;
    public static final short SE_RHYTHM_LENGTH = 3;
    public static final short SE_MEDIAN_LENGTH = 4;
    public static final short SE_AGE_VALUE = 5;
    public static final short SE_AGE_UNIT = 6;
    public static final short SE_SEX = 7;
    public static final short SE_HEIGHT = 8;
    public static final short SE_WEIGHT = 9;
    public static final short SE_ABORT_ON_CHANGE = 10;
    public static final short SE_MEDICATION = 11;
    public static final short SA_PACESPIKE = 12; //- configuration: pacespike
    public static final short SE_LEAD_CONFIG = 13; // lead configuration: 3-leads, 5-leads, ..
    public static final short SE_MAKE_ADVICE = 14;
    public static final short SE_PRIOR_MI_HIST = 15;
    public static final short SE_CHEST_PAIN_TIME = 16;
    public static final short SE_ACS_ALGORITHM = 17;
    public static final short SE_LEAD_SYSTEM = 18;
    public static final short SE_BODY_POSITION = 19;
    public static final short SE_GLOB_QUALITY = 20;
    public static final short SE_MEAS_MODE = 21;
    
    /**
     * Global measurement indexes run 1 to 32, then resume at 36 for GL_QTCF through 42; 33 to 35
     * have no constant here.
     */
    public static final int GL_PON = 1;
    public static final int GL_POFF = 2;
    public static final int GL_QRS_ON = 3;
    public static final int GL_QRS_OFF = 4;
    public static final int GL_T_OFF = 5;
    public static final int GL_HR = 6;
    public static final int GL_RR = 7;
    public static final int GL_PQ = 8;
    public static final int GL_PP = 9;
    public static final int GL_QRS = 10;
    public static final int GL_QT = 11;
    public static final int GL_QTC = 12;
    public static final int GL_PAX = 13;
    public static final int GL_QRSAX = 14;
    public static final int GL_TAX = 15;
    public static final int GL_AR = 16;
    public static final int GL_AFL = 17;
    public static final int GL_VR = 18;
    public static final int GL_VFL = 19;
    public static final int GL_AFC = 20;
    public static final int GL_AFR = 21;
    public static final int GL_LVI = 22;
    public static final int GL_CIIS = 23;
    public static final int GL_ALS = 24;
    public static final int GL_AWS = 25;
    public static final int GL_WES = 26;
    public static final int GL_P_ACT = 27;
    public static final int GL_P_MOB = 28;
    public static final int GL_QRS_ACT = 29;
    public static final int GL_QRS_MOB = 30;
    public static final int GL_RR_VAR = 31;
    public static final int GL_PQ_VAR = 32;
    
    public static final int GL_QTCF = 36;
	public static final int GL_QTM = 37;
	public static final int GL_QTLC = 38;
	public static final int GL_SOKOLOW = 39;
	public static final int GL_CORNELL = 40;
	public static final int GL_LEWIS = 41;
    public static final int GL_ROMHILT = 42;
}
