package ch.schiller.ecg.dataprocessor.etm.sport;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;

/**
 * List of predetermined known criteria.
 * <p>
 * For newer Sport 2017 there is a new list {@link EETMSport2017Criterion}.
 */
public enum EETMSportCriterion implements IEtmSportCriterion {

    //Abnormal	np.57345	np.57601	T_WAVE_INVERSION
    //Abnormal	np.57346	np.57602	ST_SEGMENT_DEPRESSION
    //Abnormal	np.57347	np.57603	PATHOLOGIC_Q_WAVES
    //Abnormal	np.57348	np.57604	COMPLETE_LBBB
    //Abnormal	np.57349	np.57605	INTRAVENTRICULAR_CONDUCTION_DELAY
    //Abnormal	np.57350	np.57606	LEFT_AXIS_DEVIATION
    //Abnormal	np.57351	np.57607	LEFT_ATRIAL_ENLARGEMENT
    //Abnormal	np.57352	np.57608	RIGHT_VENTRICULAR_HYPERTROHPY_PATTERN
    //Abnormal	np.57353	np.57609	VENTRICULAR_PREEXCITATION
    //Abnormal	np.57354	np.57610	LONG_QT_INTERVAL
    //Abnormal	np.57355	np.57611	SHORT_QT_INTERVAL
    //Abnormal	np.57356	np.57612	BRUGADA_LIKE_ECG_PATTERN
    //Abnormal	np.57357	np.57613	PROFOUND_SINUS_BRADYCARDIA
    //Abnormal	np.57358	np.57614	ATRIAL_TACHYARRHYTHMIAS
    //Abnormal	np.57359	np.57615	PREMATURE_VENTRICULAR_CONTRACTIONS
    //Abnormal	np.57360	np.57616	VENTRICULAR_ARRHYTHMIAS
    //Abnormal	np.57361	np.57617	OTHER_ABNORMALITY
    T_WAVE_INVERSION(0xE001, 0xE101, EInterpretationCategory.Abnormal),
    /**
     * Acronym ids run from 0xE001 to 0xE011 without gaps, each paired with a description id
     * exactly 0x100 higher, e.g. 0xE001 with 0xE101; the decimal values in the comments above are
     * these same ids (0xE001 = 57345).
     */
    ST_SEGMENT_DEPRESSION(0xE002, 0xE102, EInterpretationCategory.Abnormal),
    PATHOLOGIC_Q_WAVES(0xE003, 0xE103, EInterpretationCategory.Abnormal),
    /**
     * COMPLETE_LBBB and LEFT_AXIS_DEVIATION also appear in EETMSport2017Criterion, but with other
     * ids and, for LEFT_AXIS_DEVIATION, another category, so entries must not be matched across
     * the two lists by name.
     */
    COMPLETE_LBBB(0xE004, 0xE104, EInterpretationCategory.Abnormal),
    INTRAVENTRICULAR_CONDUCTION_DELAY(0xE005, 0xE105, EInterpretationCategory.Abnormal),
    LEFT_AXIS_DEVIATION(0xE006, 0xE106, EInterpretationCategory.Abnormal),
    LEFT_ATRIAL_ENLARGEMENT(0xE007, 0xE107, EInterpretationCategory.Abnormal),
    RIGHT_VENTRICULAR_HYPERTROHPY_PATTERN(0xE008, 0xE108, EInterpretationCategory.Abnormal),
    VENTRICULAR_PREEXCITATION(0xE009, 0xE109, EInterpretationCategory.Abnormal),
    LONG_QT_INTERVAL(0xE00A, 0xE10A, EInterpretationCategory.Abnormal),
    SHORT_QT_INTERVAL(0xE00B, 0xE10B, EInterpretationCategory.Abnormal),
    BRUGADA_LIKE_ECG_PATTERN(0xE00C, 0xE10C, EInterpretationCategory.Abnormal),
    PROFOUND_SINUS_BRADYCARDIA(0xE00D, 0xE10D, EInterpretationCategory.Abnormal),
    ATRIAL_TACHYARRHYTHMIAS(0xE00E, 0xE10E, EInterpretationCategory.Abnormal),
    PREMATURE_VENTRICULAR_CONTRACTIONS(0xE00F, 0xE10F, EInterpretationCategory.Abnormal),
    VENTRICULAR_ARRHYTHMIAS(0xE010, 0xE110, EInterpretationCategory.Abnormal),
    OTHER_ABNORMALITY(0xE011, 0xE111, EInterpretationCategory.Abnormal);


    /**
     * Unlike EETMSport2017Criterion, every criterion in this list falls in the Abnormal category.
     */
    private final int acronymId;
    private final int descriptionId;
    private final EInterpretationCategory category;

    EETMSportCriterion(final int acronymId, final int descriptionId, final EInterpretationCategory category) {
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
