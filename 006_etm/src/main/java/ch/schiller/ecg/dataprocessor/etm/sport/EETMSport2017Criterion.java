package ch.schiller.ecg.dataprocessor.etm.sport;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;

/**
 * List of predetermined known criteria.
 * <p>
 * For newer Sport 2017 versions.
 */
public enum EETMSport2017Criterion implements IEtmSportCriterion {

    //Borderline	np.57409	np.57665	LEFT_AXIS_DEVIATION
    //Borderline	np.57410	np.57666	LEFT_ATRIAL_ENLARGEMENT
    //Borderline	np.57411	np.57667	RIGHT_AXIS_DEVIATION
    //Borderline	np.57412	np.57668	RIGHT_ATRIAL_ENLARGEMENT
    //Borderline	np.57413	np.57669	COMPLETE_RBBB
    LEFT_AXIS_DEVIATION(0xE041, 0xE141, EInterpretationCategory.Borderline),
    /**
     * Each acronym id 0xE04n pairs with a description id exactly 0x100 higher (0xE14n); the
     * decimal values in the comments above are these same ids, e.g. 0xE041 = 57409 and 0xE141 =
     * 57665.
     */
    LEFT_ATRIAL_ENLARGEMENT(0xE042, 0xE142, EInterpretationCategory.Borderline),
    RIGHT_AXIS_DEVIATION(0xE043, 0xE143, EInterpretationCategory.Borderline),
    RIGHT_ATRIAL_ENLARGEMENT(0xE044, 0xE144, EInterpretationCategory.Borderline),
    COMPLETE_RBBB(0xE045, 0xE145, EInterpretationCategory.Borderline),

    //Abnormal	np.57377	np.57633	T_WAVE_INVERSION
    //Abnormal	np.57378	np.57634	ST_SEGMENT_DEPRESSION
    //Abnormal	np.57379	np.57635	PATHOLOGIC_Q_WAVES
    //Abnormal	np.57380	np.57636	COMPLETE_LBBB
    //Abnormal	np.57381	np.57637	PROFOUND_INTRAVENTRICULAR_CONDUCTION_DELAY
    //Abnormal	np.57382	np.57638	EPSILON_WAVE
    //Abnormal	np.57383	np.57639	VENTRICULAR_PREEXCITATION
    //Abnormal	np.57384	np.57640	PROLONGED_QT_INTERVAL
    //Abnormal	np.57385	np.57641	BRUGADA_TYPE1_PATTERN
    //Abnormal	np.57386	np.57642	PROFOUND_SINUS_BRADYCARDIA
    //Abnormal	np.57387	np.57643	PROFOUND_ONE_DEGREE_AV_BLOCK
    //Abnormal	np.57388	np.57644	MOBITZ_TYPEII_TWO_DEGREE_AV_BLOCK
    //Abnormal	np.57389	np.57645	THREE_DEGREE_AV_BLOCK
    //Abnormal	np.57390	np.57646	ATRIAL_TACHYARRHYTHMIAS
    //Abnormal	np.57391	np.57647	PREMATURE_VENTRICULAR_CONTRACTIONS
    //Abnormal	np.57392	np.57648	VENTRICULAR_ARRHYTHMIAS
    //Abnormal	np.57393	np.57649	OTHER_ABNORMALITY
    T_WAVE_INVERSION(0xE021, 0xE121, EInterpretationCategory.Abnormal),
    /**
     * The Abnormal ids run from 0xE021 to 0xE031 without gaps, each with a description id 0x100
     * higher; the decimal values in the comments above are these same ids, e.g. 0xE021 = 57377.
     */
    ST_SEGMENT_DEPRESSION(0xE022, 0xE122, EInterpretationCategory.Abnormal),
    PATHOLOGIC_Q_WAVES(0xE023, 0xE123, EInterpretationCategory.Abnormal),
    COMPLETE_LBBB(0xE024, 0xE124, EInterpretationCategory.Abnormal),
    PROFOUND_INTRAVENTRICULAR_CONDUCTION_DELAY(0xE025, 0xE125, EInterpretationCategory.Abnormal),
    EPSILON_WAVE(0xE026, 0xE126, EInterpretationCategory.Abnormal),
    VENTRICULAR_PREEXCITATION(0xE027, 0xE127, EInterpretationCategory.Abnormal),
    PROLONGED_QT_INTERVAL(0xE028, 0xE128, EInterpretationCategory.Abnormal),
    BRUGADA_TYPE1_PATTERN(0xE029, 0xE129, EInterpretationCategory.Abnormal),
    PROFOUND_SINUS_BRADYCARDIA(0xE02A, 0xE12A, EInterpretationCategory.Abnormal),
    PROFOUND_ONE_DEGREE_AV_BLOCK(0xE02B, 0xE12B, EInterpretationCategory.Abnormal),
    MOBITZ_TYPEII_TWO_DEGREE_AV_BLOCK(0xE02C, 0xE12C, EInterpretationCategory.Abnormal),
    THREE_DEGREE_AV_BLOCK(0xE02D, 0xE12D, EInterpretationCategory.Abnormal),
    ATRIAL_TACHYARRHYTHMIAS(0xE02E, 0xE12E, EInterpretationCategory.Abnormal),
    PREMATURE_VENTRICULAR_CONTRACTIONS(0xE02F, 0xE12F, EInterpretationCategory.Abnormal),
    VENTRICULAR_ARRHYTHMIAS(0xE030, 0xE130, EInterpretationCategory.Abnormal),
    OTHER_ABNORMALITY(0xE031, 0xE131, EInterpretationCategory.Abnormal);

    /**
     * These ids are different from those in EETMSportCriterion (0xE00x and 0xE01x), so criteria of
     * the two lists never share an id even where their names match.
     */
    private final int acronymId;
    private final int descriptionId;
    private final EInterpretationCategory category;

    /**
     * Enum constants are identified by name() through getId, so renaming a constant changes its
     * id.
     */
    EETMSport2017Criterion(final int acronymId, final int descriptionId, final EInterpretationCategory category) {
        this.acronymId = acronymId;
        this.descriptionId = descriptionId;
        this.category = category;
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public int getAcronymId() {
        return this.acronymId;
    }

    @Override
    public int getDescriptionId() {
        return this.descriptionId;
    }

    @Override
    public EInterpretationCategory getCategory() {
        return this.category;
    }
}
