/*
 * Declares the exam-level operations layered on ISPDILibrary. Patient, guideline, normals and
 * correction settings are set first. Trials are then created and registered as pre or post trials
 * per maneuver. Results are read back as measurement sets (reference, lower limit, latest, best
 * pre and post, and their z-scores), quality grades, acceptance checks, forced-expiration values
 * and interpretation codes.
 */
package ch.schiller.ecg.dataprocessor.spdi;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIManeuver;
import ch.schiller.ecg.dataprocessor.spdi.model.SpirometryTrial;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryEthnicity;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGender;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryQualityGrade;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.ecg.utils.IntegerList;

import java.time.Duration;
import java.time.Period;

import javax.annotation.Nonnull;

/**
 * All-in-one interface for spirometry.
 */
public interface ISPDIExam extends ISPDILibrary {
    void setManeuver(ESPDIManeuver maneuver);

    void setGuideline(ESpirometryGuideline guideline);

    void setMeasurementStandard(ESpirometryStandard measurementStandard);

    void setNormals(ESpirometryNormals normals);

    void setMvvFormula(ESpirometryMVVFormula mvvFormula);

    void setEthnicCorrection(int ethnicCorrection);

    /**
     * Age is a Period and must not be null; no other setter here carries a nullness annotation.
     */
    void setAge(@Nonnull Period age);

    void setGender(ESpirometryGender gender);

    void setEthnicity(ESpirometryEthnicity ethnicity);

    void setHeight(int height);

    void setWeight(int weight);

    ISignal getFlowSignal();

    /**
     * Yields a SpirometryTrial of the type that addPreTrial and addPostTrial accept together with
     * a maneuver.
     */
    SpirometryTrial createTrial();

    void addPreTrial(ESPDIManeuver maneuver, SpirometryTrial trial);

    void addPostTrial(ESPDIManeuver maneuver, SpirometryTrial trial);

    IImmutableMeasurementSet getReferenceMeasurements();

    IImmutableMeasurementSet getLowerLimitMeasurements();

    IImmutableMeasurementSet getLatestMeasurements();

    IImmutableMeasurementSet getLatestZScores();

    /**
     * Best pre and best post results come as separate measurement sets, each with a matching
     * z-score set.
     */
    IImmutableMeasurementSet getBestPreMeasurements();

    IImmutableMeasurementSet getBestPostMeasurements();

    IImmutableMeasurementSet getBestPreZScores();

    IImmutableMeasurementSet getBestPostZScores();

    ESpirometryQualityGrade getPreQualityGrade();

    ESpirometryQualityGrade getPostQualityGrade();

    Duration getForcedExpirationTime();

    /**
     * These three flags report acceptance checks on the start of the test, the forced expiration
     * time and the end-of-test volume.
     */
    boolean isStartOfTestOk();

    boolean isForcedExpirationTimeOk();

    boolean isEndOfTestVolumeOk();

    /**
     * @return in 1e-4 l
     */
    int getEndOfTestVolume();

    /**
     * @return in 1e-4 l/s
     */
    int getPeakExpiratoryFlow();

    /**
     * @return in 1e-4 l
     */
    int getForcedVitalCapacity();

    /**
     * Interpretation codes are kept apart for the pre and post phases.
     */
    IntegerList getPreInterpretationCodes();

    IntegerList getPostInterpretationCodes();
}
