/*
 * Drives a native spirometry engine through the spdiObject handle of SPDINative for one exam.
 * Setters store the maneuver, guideline, prediction options and patient data in fields, and
 * initSettings sends all of them except the maneuver and guideline to the native side. The
 * maneuver field routes most calls to the FVC, SVC or MVV form of a native function, and the
 * GRS_2015 guideline adds SVC processing, results and z-scores to the FVC path. Live results go
 * from processData through the latest-result and flow-sample getters into createTrial, and
 * addPreTrial or addPostTrial feed such trials back as exam tests for best results, quality grades
 * and interpretation codes. Native results arrive in JNA structures that native code fills and
 * that are then mapped to measurement sets.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spdi.ISPDIExam;
import ch.schiller.ecg.dataprocessor.spdi.jna.AbstractMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.BreathDataStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.FVCInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.FVCMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.MVVInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.MVVMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.SVCInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.SVCMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.StructReader;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIManeuver;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIMode;
import ch.schiller.ecg.dataprocessor.spdi.model.SpirometryTrial;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryEthnicity;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGender;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryQualityGrade;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.ecg.utils.IntegerList;

import com.sun.jna.Memory;

import java.time.Duration;
import java.time.Period;
import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * All configuration lives in plain mutable fields and every query talks to the one native handle,
 * so calls must not overlap across threads.
 */
@NotThreadSafe
public final class SPDIExam extends SPDINative implements ISPDIExam {
    public static final int INVALID_MEASUREMENT_VALUE = 0;

    public static final int INVALID_ZSCORE_VALUE = -9999;

    /**
     * Starts as Undefined, so each method that switches on this field throws IllegalStateException
     * until setManeuver picks FVC, SVC or MVV.
     */
    private ESPDIManeuver maneuver = ESPDIManeuver.Undefined;
    /**
     * Never sent to the native side; it is only compared with GRS_2015 to decide whether the FVC
     * path also processes and reads SVC data.
     */
    private ESpirometryGuideline guideline = ESpirometryGuideline.Undefined;
    private ESpirometryStandard measurementStandard = ESpirometryStandard.Undefined;
    private ESpirometryNormals normals = ESpirometryNormals.Undefined;
    /**
     * Unlike the other options this one has a concrete default, so a real formula id reaches
     * SPDI_SetMVVFormula even when setMvvFormula is never called.
     */
    private ESpirometryMVVFormula mvvFormula = ESpirometryMVVFormula._35_TIMES_FEV1;
    private int ethnicCorrection;
    /**
     * Kept normalized so that toTotalMonths in initSettings gives the whole age in months.
     */
    private Period age = Period.ZERO;
    private ESpirometryGender gender = ESpirometryGender.None;
    private ESpirometryEthnicity ethnicity = ESpirometryEthnicity.None;
    private int height;
    private int weight;

    /**
     * Each lambda reads spdiObject when the reader runs, not when this field is initialized, so
     * the readers use whatever handle the base class holds at call time.
     */
    private final StructReader<FVCInfoStruct> fvcInfoReader = StructReader.create(
            FVCInfoStruct.class,
            data -> SPDINativeInterface.SPDI_GetFVCTestInfo(spdiObject, data));

    private final StructReader<FVCMeasurementStruct> fvcTestResultReader = StructReader.create(
            FVCMeasurementStruct.class,
            data -> SPDINativeInterface.SPDI_GetFVCTestResult(spdiObject, data));

    private final StructReader<SVCMeasurementStruct> svcTestResultReader = StructReader.create(
            SVCMeasurementStruct.class,
            data -> SPDINativeInterface.SPDI_GetSVCTestResult(spdiObject, data));

    private final StructReader<MVVMeasurementStruct> mvvTestResultReader = StructReader.create(
            MVVMeasurementStruct.class,
            data -> SPDINativeInterface.SPDI_GetMVVTestResult(spdiObject, data));

    @Override
    public void setManeuver(ESPDIManeuver maneuver) {
        this.maneuver = maneuver;
    }

    @Override
    public void setGuideline(ESpirometryGuideline guideline) {
        this.guideline = guideline;
    }

    @Override
    public void setMeasurementStandard(ESpirometryStandard measurementStandard) {
        this.measurementStandard = measurementStandard;
    }

    @Override
    public void setNormals(ESpirometryNormals normals) {
        this.normals = normals;
    }

    @Override
    public void setMvvFormula(ESpirometryMVVFormula mvvFormula) {
        this.mvvFormula = mvvFormula;
    }

    @Override
    public void setEthnicCorrection(int ethnicCorrection) {
        this.ethnicCorrection = ethnicCorrection;
    }

    @Override
    public void setAge(@Nonnull Period age) {
        // normalized folds excess months into years, e.g. 2 years 15 months becomes 3 years 3
        // months, which initSettings sends as 39 months; any days in the Period are dropped there.
        this.age = age.normalized();
    }

    @Override
    public void setGender(ESpirometryGender gender) {
        this.gender = gender;
    }

    @Override
    public void setEthnicity(ESpirometryEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    protected void initSettings() {
        // Calibration settings go first, then each exam and patient value is pushed one by one,
        // each native return code passed to checkReturnCode.
        setCalibrationSettings();

        checkReturnCode(SPDINativeInterface.SPDI_SetMeasStandard(spdiObject, measurementStandard.getId()));
        checkReturnCode(SPDINativeInterface.SPDI_SetPredNorm(spdiObject, normals.getId()));
        checkReturnCode(SPDINativeInterface.SPDI_SetMVVFormula(spdiObject, mvvFormula.getId()));
        checkReturnCode(SPDINativeInterface.SPDI_SetEthnicCorr(spdiObject, ethnicCorrection));
        // toTotalMonths returns a long, narrowed to the int the native setter takes.
        checkReturnCode(SPDINativeInterface.SPDI_SetPatAge(spdiObject, (int) age.toTotalMonths()));
        checkReturnCode(SPDINativeInterface.SPDI_SetPatGender(spdiObject, gender.getId()));
        checkReturnCode(SPDINativeInterface.SPDI_SetPatEthnic(spdiObject, ethnicity.getId()));
        checkReturnCode(SPDINativeInterface.SPDI_SetPatHeight(spdiObject, height));
        checkReturnCode(SPDINativeInterface.SPDI_SetPatWeight(spdiObject, weight));
    }

    @Override
    public ISignal getFlowSignal() {
        // The chosen signal becomes the only channel in the metadata built by createTrial.
        switch (maneuver) {
            case FVC:
                return EECGSignal.SPIRO_FVC_FLOW;
            case SVC:
                return EECGSignal.SPIRO_SVC_FLOW;
            case MVV:
                return EECGSignal.SPIRO_MVV_FLOW;
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    @Override
    public SpirometryTrial createTrial() {
        // One-channel metadata: 32-bit raw bandwidth, no powerline filter, ONE_MILLI resolution
        // and the flow sampling frequency of the native engine.
        SignalMetaData2D metaData = new SignalMetaData2D(
                SignalBandwidthFactory.RAW_DATA_32BIT, EPowerlineFilter.OFF, Resolution.ONE_MILLI, getFlowSamplingFrequency(), Arrays.asList(getFlowSignal()));

        ISampleList flowSamples = getFlowSamples();
        // The array is sized from the flow sample count, and the loop then copies each sample's
        // value and state into channel 0.
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(metaData, flowSamples.getSampleCount());

        int max = flowSamples.getSampleCount();
        for (int idx = 0; idx < max; idx++) {
            samples.set(idx, 0, flowSamples.getValue(idx), flowSamples.getState(idx));
        }

        // Results and z-scores are merged into one set; both getters switch on the same maneuver
        // as the samples, so they describe the same test.
        MutableMeasurementSet measurements = new MutableMeasurementSet();
        measurements.putAll(getLatestMeasurements());
        measurements.putAll(getLatestZScores());

        // A null input data list stays null in the trial instead of being cloned.
        return new SpirometryTrial(
                getInputData() == null ? null : getInputData().cloneReadOnly(),
                samples.cloneReadOnly(),
                measurements.cloneReadOnly()
        );
    }

    @Override
    public void addPreTrial(ESPDIManeuver maneuver, SpirometryTrial trial) {
        addTrial(maneuver, ESPDIMode.Pre, trial);
    }

    @Override
    public void addPostTrial(ESPDIManeuver maneuver, SpirometryTrial trial) {
        addTrial(maneuver, ESPDIMode.Post, trial);
    }

    @Override
    public IImmutableMeasurementSet getReferenceMeasurements() {
        // Does not depend on the maneuver: predicted values for FVC, SVC and MVV are all collected
        // into one set, in that order.
        IMutableMeasurementSet measurements = new MutableMeasurementSet();

        FVCMeasurementStruct fvc = new FVCMeasurementStruct();
        // With auto-write off, JNA does not copy the empty Java fields into native memory before
        // the call; the structure only serves as an output that native code fills and JNA reads
        // back afterwards.
        fvc.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetFVCPredValue(spdiObject, fvc);
        fvc.fillMeasurementSet(measurements);

        SVCMeasurementStruct svc = new SVCMeasurementStruct();
        svc.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetSVCPredValue(spdiObject, svc);
        svc.fillMeasurementSet(measurements);

        MVVMeasurementStruct mvv = new MVVMeasurementStruct();
        mvv.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetMVVPredValue(spdiObject, mvv);
        mvv.fillMeasurementSet(measurements);

        return ImmutableMeasurementSet.createWithoutClone(measurements);
    }

    @Override
    public IImmutableMeasurementSet getLowerLimitMeasurements() {
        // Same pattern as getReferenceMeasurements, but filled from the lower-limit functions for
        // all three maneuvers.
        IMutableMeasurementSet measurements = new MutableMeasurementSet();

        FVCMeasurementStruct fvc = new FVCMeasurementStruct();
        fvc.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetFVCLimitValue(spdiObject, fvc);
        fvc.fillMeasurementSet(measurements);

        SVCMeasurementStruct svc = new SVCMeasurementStruct();
        svc.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetSVCLimitValue(spdiObject, svc);
        svc.fillMeasurementSet(measurements);

        MVVMeasurementStruct mvv = new MVVMeasurementStruct();
        mvv.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetMVVLimitValue(spdiObject, mvv);
        mvv.fillMeasurementSet(measurements);

        return ImmutableMeasurementSet.createWithoutClone(measurements);
    }

    @Override
    public IImmutableMeasurementSet getLatestMeasurements() {
        // SVC and MVV results map straight from their structures; FVC goes through a helper that
        // adds quality flags and, for GRS_2015, SVC results.
        switch (maneuver) {
            case FVC:
                return getLatestFvcMeasurements();
            case SVC:
                return svcTestResultReader.readAndMap(AbstractMeasurementStruct::createMeasurementSet);
            case MVV:
                return mvvTestResultReader.readAndMap(AbstractMeasurementStruct::createMeasurementSet);
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    private IImmutableMeasurementSet getLatestFvcMeasurements() {
        MutableMeasurementSet measurements = new MutableMeasurementSet();

        // The three FVC quality checks are stored as 1 or 0 measurements so that addFvcTrial can
        // later rebuild the status bits from a stored trial.
        fvcInfoReader.readAndProcess(fvcInfo -> {
            measurements.put(new Measurement(ENumericSignal.SPIRO_BE_VOLUME_OK, EResolution.NONE, fvcInfo.isStartOfTestOk() ? 1 : 0));
            measurements.put(new Measurement(ENumericSignal.SPIRO_FET_OK, EResolution.NONE, fvcInfo.isForcedExpirationTimeOk() ? 1 : 0));
            measurements.put(new Measurement(ENumericSignal.SPIRO_EOT_VOLUME_OK, EResolution.NONE, fvcInfo.isEndOfTestVolumeOk() ? 1 : 0));
        });

        fvcTestResultReader.readAndProcess(fvc -> fvc.fillMeasurementSet(measurements));

        // Matches processData, which also processes the SVC test on the FVC path under GRS_2015,
        // so the SVC values read here are current.
        if (guideline == ESpirometryGuideline.GRS_2015) {
            svcTestResultReader.readAndProcess(svc -> svc.fillMeasurementSet(measurements));
        }

        return ImmutableMeasurementSet.createWithoutClone(measurements);
    }

    @Override
    public Duration getForcedExpirationTime() {
        // The FVC readers would still return a structure for other maneuvers, so the guard stops
        // values that do not belong to the configured test from being read.
        if (maneuver != ESPDIManeuver.FVC) {
            throw new IllegalStateException("SPDI must be configured for FVC maneuver to read FET");
        }

        return fvcTestResultReader.readAndProcess(this::readFET, "FET");
    }

    private Duration readFET(FVCMeasurementStruct fvc) {
        // FET is taken as milliseconds, e.g. 6250 gives a 6.25 second Duration.
        return fvc.FET == 0
                ? Duration.ZERO
                : Duration.ofMillis(fvc.FET);
    }

    @Override
    public int getPeakExpiratoryFlow() {
        if (maneuver != ESPDIManeuver.FVC) {
            throw new IllegalStateException("SPDI must be configured for FVC maneuver to read PEF");
        }

        return fvcTestResultReader.readAndProcess(fvc -> checkMeasurementValidity(fvc.PEF), "PEF");
    }

    @Override
    public int getForcedVitalCapacity() {
        if (maneuver != ESPDIManeuver.FVC) {
            throw new IllegalStateException("SPDI must be configured for FVC maneuver to read FVC");
        }

        return fvcTestResultReader.readAndProcess(fvc -> checkMeasurementValidity(fvc.FVC), "FVC");
    }

    private int checkMeasurementValidity(int value) {
        return value == 0 ? 0 : value;
    }

    @Override
    public boolean isStartOfTestOk() {
        // Reads the FVC info structure fresh on each call and, unlike the FET, PEF and FVC
        // getters, does not check the maneuver.
        return fvcInfoReader.readAndMap(FVCInfoStruct::isStartOfTestOk);
    }

    @Override
    public boolean isForcedExpirationTimeOk() {
        return fvcInfoReader.readAndMap(FVCInfoStruct::isForcedExpirationTimeOk);
    }

    @Override
    public boolean isEndOfTestVolumeOk() {
        return fvcInfoReader.readAndMap(FVCInfoStruct::isEndOfTestVolumeOk);
    }

    @Override
    public int getEndOfTestVolume() {
        // Returns the raw EOTVol field of the info structure, with no unit conversion.
        return fvcInfoReader.readAndMap(info -> info.EOTVol);
    }

    @Override
    public IImmutableMeasurementSet getLatestZScores() {
        switch (maneuver) {
            case FVC:
                // FVC z-scores come from an output-only structure; the set is turned writable so
                // GRS_2015 can add SVC z-scores before it is sealed read-only again.
                FVCMeasurementStruct fvc = new FVCMeasurementStruct();
                fvc.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetFVCTestZScore(spdiObject, fvc);
                IMutableMeasurementSet zScores = fvc.createZScoreSet().cloneWritable();

                if (guideline == ESpirometryGuideline.GRS_2015) {
                    zScores.putAll(getLatestSvcZScores());
                }

                return zScores.cloneReadOnly();
            case SVC:
                return getLatestSvcZScores();
            case MVV:
                MVVMeasurementStruct mvv = new MVVMeasurementStruct();
                mvv.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetMVVTestZScore(spdiObject, mvv);
                return mvv.createZScoreSet();
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    /**
     * Shared by the SVC case and the GRS_2015 FVC case of getLatestZScores.
     */
    private IImmutableMeasurementSet getLatestSvcZScores() {
        SVCMeasurementStruct svc = new SVCMeasurementStruct();
        svc.setAutoWrite(false);
        SPDINativeInterface.SPDI_GetSVCTestZScore(spdiObject, svc);

        return svc.createZScoreSet();
    }

    @Override
    public IImmutableMeasurementSet getBestPreMeasurements() {
        return getBestMeasurements(ESPDIMode.Pre);
    }

    @Override
    public IImmutableMeasurementSet getBestPostMeasurements() {
        return getBestMeasurements(ESPDIMode.Post);
    }

    @Override
    public IImmutableMeasurementSet getBestPreZScores() {
        return getBestZScores(ESPDIMode.Pre);
    }

    @Override
    public IImmutableMeasurementSet getBestPostZScores() {
        return getBestZScores(ESPDIMode.Post);
    }

    @Override
    public ESpirometryQualityGrade getPreQualityGrade() {
        return getQualityGrade(ESPDIMode.Pre);
    }

    @Override
    public ESpirometryQualityGrade getPostQualityGrade() {
        return getQualityGrade(ESPDIMode.Post);
    }

    @Override
    public IntegerList getPreInterpretationCodes() {
        return getInterpretationCodes(ESPDIMode.Pre);
    }

    @Override
    public IntegerList getPostInterpretationCodes() {
        return getInterpretationCodes(ESPDIMode.Post);
    }

    /**
     * Switches on the maneuver argument, not the field, so a trial can be added for a maneuver
     * other than the configured one.
     */
    private void addTrial(ESPDIManeuver maneuver, ESPDIMode mode, SpirometryTrial trial) {
        switch (maneuver) {
            case FVC:
                addFvcTrial(mode, trial);
                break;
            case SVC:
                addSvcTrial(mode, trial);
                break;
            case MVV:
                addMvvTrial(mode, trial);
                break;
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    private void addFvcTrial(ESPDIMode mode, SpirometryTrial trial) {
        FVCInfoStruct info = new FVCInfoStruct();
        // Bit 1 is always set; bits 2, 4 and 8 are added only when the matching flag measurement
        // is present and exactly 1. E.g. start-of-test and end-of-test OK but FET not OK gives 1 |
        // 2 | 8 = 11.
        info.TRecStat |= 1;

        Optional<Measurement> beVolumeOk = trial.getMeasurements().getOptional(ENumericSignal.SPIRO_BE_VOLUME_OK);
        if (beVolumeOk.isPresent() && beVolumeOk.get().getValue() == 1) {
            info.TRecStat |= 2;
        }

        Optional<Measurement> fetOk = trial.getMeasurements().getOptional(ENumericSignal.SPIRO_FET_OK);
        if (fetOk.isPresent() && fetOk.get().getValue() == 1) {
            info.TRecStat |= 4;
        }

        Optional<Measurement> eotVolumeOk = trial.getMeasurements().getOptional(ENumericSignal.SPIRO_EOT_VOLUME_OK);
        if (eotVolumeOk.isPresent() && eotVolumeOk.get().getValue() == 1) {
            info.TRecStat |= 8;
        }

        FVCMeasurementStruct result = new FVCMeasurementStruct();
        // The trial's stored measurements are copied into the result structure passed to native
        // code as the test's values.
        result.loadMeasurementSet(trial.getMeasurements());

        // Adding the test is followed at once by processing the exam for the same mode, so best
        // results, quality grade and interpretation codes for that mode include this trial.
        SPDINativeInterface.SPDI_AddFVCTest2Exam(spdiObject, mode.getId(), info, result);
        SPDINativeInterface.SPDI_ProcessFVCExam(spdiObject, mode.getId());
    }

    private void addSvcTrial(ESPDIMode mode, SpirometryTrial trial) {
        SVCInfoStruct info = new SVCInfoStruct();
        // SVC and MVV trials carry no quality flags, so only bit 1 is set.
        info.TRecStat |= 1;

        SVCMeasurementStruct result = new SVCMeasurementStruct();
        result.loadMeasurementSet(trial.getMeasurements());

        SPDINativeInterface.SPDI_AddSVCTest2Exam(spdiObject, mode.getId(), info, result);
        SPDINativeInterface.SPDI_ProcessSVCExam(spdiObject, mode.getId());
    }

    private void addMvvTrial(ESPDIMode mode, SpirometryTrial trial) {
        MVVInfoStruct info = new MVVInfoStruct();
        info.TRecStat |= 1;

        MVVMeasurementStruct result = new MVVMeasurementStruct();
        result.loadMeasurementSet(trial.getMeasurements());

        SPDINativeInterface.SPDI_AddMVVTest2Exam(spdiObject, mode.getId(), info, result);
        SPDINativeInterface.SPDI_ProcessMVVExam(spdiObject, mode.getId());
    }

    private ISampleList getFlowSamples() {
        // Only FVC without GRS_2015 is trimmed to the forced breaths; every other valid case
        // returns the full SPIRO_FLOW output.
        switch (maneuver) {
            case FVC:
                if (guideline == ESpirometryGuideline.GRS_2015) {
                    return getOutputData(true).getSampleList(EECGSignal.SPIRO_FLOW);
                }

                return getFvcFlowSamples();
            case MVV:
            case SVC:
                return getOutputData(true).getSampleList(EECGSignal.SPIRO_FLOW);
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    private ISampleList getFvcFlowSamples() {
        // Expiration bounds come from the breath the engine marks as FVC, inspiration bounds from
        // the breath it marks as FIVC; a negative start index counts as no such phase.
        BreathDataStruct fvcData = new BreathDataStruct();
        SPDINativeInterface.SPDI_GetBreathData(spdiObject, fvcData, SPDINativeInterface.SPDI_GetFVCBreathIndex(spdiObject));
        int exStartIdx = fvcData.Exp.StartIdx;
        int exLength = fvcData.Exp.Length;

        BreathDataStruct fivcData = new BreathDataStruct();
        SPDINativeInterface.SPDI_GetBreathData(spdiObject, fivcData, SPDINativeInterface.SPDI_GetFIVCBreathIndex(spdiObject));
        int inStartIdx = fivcData.Insp.StartIdx;
        int inLength = fivcData.Insp.Length;

        int dataLength;
        int offset;

        ISampleList2D outputData = getOutputData(true);

        // With both phases the window starts at the earlier start and spans both lengths.
        if (exStartIdx >= 0 && inStartIdx >= 0) {
            dataLength = exLength + inLength;
            offset = Math.min(exStartIdx, inStartIdx);

            // if expiration precedes inspiration, include one extra second of data before the start
            if (exStartIdx < inStartIdx) {
                // E.g. at 500 Hz this is 500 samples; with exStartIdx 200, inStartIdx 900,
                // exLength 700 and inLength 600, dataLength grows from 1300 to 1800, newOffset is
                // -300, so dataLength shrinks to 1500 and offset is clamped to 0.
                int samplesFor1Second = (int) outputData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(1000);
                dataLength += samplesFor1Second;
                int newOffset = offset - samplesFor1Second;
                if (newOffset < 0) {
                    dataLength += newOffset;
                }
                offset = Math.max(0, newOffset);
            }
        } else if (exStartIdx < 0 && inStartIdx >= 0) {
            dataLength = inLength;
            offset = inStartIdx;
        } else if (exStartIdx >= 0 && inStartIdx < 0) {
            dataLength = exLength;
            offset = exStartIdx;
        } else {
            offset = 0;
            dataLength = 0;
        }

        // A window that would run past the recorded samples is replaced by an empty one rather
        // than passed to getSubList.
        if (outputData.getSampleCount() < offset + dataLength) {
            offset = 0;
            dataLength = 0;
        }

        // The window is cut from the full output and then reduced to its SPIRO_FLOW channel.
        return outputData.getSubList(offset, dataLength).getSampleList(EECGSignal.SPIRO_FLOW);
    }

    private IImmutableMeasurementSet getBestMeasurements(ESPDIMode mode) {
        // Reads the exam-level result for the mode, i.e. over the trials added through addPreTrial
        // or addPostTrial, not the live test.
        switch (maneuver) {
            case FVC:
                FVCMeasurementStruct fvc = new FVCMeasurementStruct();
                fvc.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetFVCExamResult(spdiObject, mode.getId(), fvc);
                return fvc.createMeasurementSet();
            case SVC:
                SVCMeasurementStruct svc = new SVCMeasurementStruct();
                svc.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetSVCExamResult(spdiObject, mode.getId(), svc);
                return svc.createMeasurementSet();
            case MVV:
                MVVMeasurementStruct mvv = new MVVMeasurementStruct();
                mvv.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetMVVExamResult(spdiObject, mode.getId(), mvv);
                return mvv.createMeasurementSet();
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    private IImmutableMeasurementSet getBestZScores(ESPDIMode mode) {
        switch (maneuver) {
            case FVC:
                FVCMeasurementStruct fvc = new FVCMeasurementStruct();
                fvc.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetFVCExamZScore(spdiObject, mode.getId(), fvc);
                return fvc.createZScoreSet();
            case SVC:
                SVCMeasurementStruct svc = new SVCMeasurementStruct();
                svc.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetSVCExamZScore(spdiObject, mode.getId(), svc);
                return svc.createZScoreSet();
            case MVV:
                MVVMeasurementStruct mvv = new MVVMeasurementStruct();
                mvv.setAutoWrite(false);
                SPDINativeInterface.SPDI_GetMVVExamZScore(spdiObject, mode.getId(), mvv);
                return mvv.createZScoreSet();
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    /**
     * The native grade is an int, narrowed to short for fromId; MVV has no native quality call and
     * always reports Undefined.
     */
    private ESpirometryQualityGrade getQualityGrade(ESPDIMode mode) {
        switch (maneuver) {
            case FVC:
                return ESpirometryQualityGrade.fromId(
                        (short) SPDINativeInterface.SPDI_GetFVCExamQuality(spdiObject, mode.getId()));
            case SVC:
                return ESpirometryQualityGrade.fromId(
                        (short) SPDINativeInterface.SPDI_GetSVCExamQuality(spdiObject, mode.getId()));
            case MVV:
                return ESpirometryQualityGrade.Undefined;
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    private IntegerList getInterpretationCodes(ESPDIMode mode) {
        switch (maneuver) {
            case FVC:
                // A 50-byte native buffer, whose byte size is passed as capacity; the call returns
                // how many int codes it wrote, and that many ints are copied from offset 0 into
                // the list.
                Memory interpretationCodes = new Memory(50);
                int codeCount = SPDINativeInterface.SPDI_GetFVCExamIntrp(spdiObject, mode.getId(), interpretationCodes,
                        (int) interpretationCodes.size());
                int[] buffer = new int[codeCount];
                interpretationCodes.read(0, buffer, 0, buffer.length);
                return new IntegerList(buffer);
            case SVC:
            case MVV:
                // SVC and MVV have no interpretation codes, so an empty list is returned without a
                // native call.
                return new IntegerList();
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }

    @Override
    public void processData(boolean complete) {
        // The flag is sent as 1 or 0. Under GRS_2015 the FVC path processes the SVC test first and
        // then the FVC test, matching the extra SVC reads in the FVC result and z-score getters.
        switch (maneuver) {
            case FVC:
                if (guideline == ESpirometryGuideline.GRS_2015) {
                    SPDINativeInterface.SPDI_ProcessSVCTest(spdiObject, complete ? 1 : 0);
                }

                SPDINativeInterface.SPDI_ProcessFVCTest(spdiObject, complete ? 1 : 0);
                break;
            case SVC:
                SPDINativeInterface.SPDI_ProcessSVCTest(spdiObject, complete ? 1 : 0);
                break;
            case MVV:
                SPDINativeInterface.SPDI_ProcessMVVTest(spdiObject, complete ? 1 : 0);
                break;
            default:
                throw new IllegalStateException("Invalid maneuver: " + maneuver);
        }
    }
}
