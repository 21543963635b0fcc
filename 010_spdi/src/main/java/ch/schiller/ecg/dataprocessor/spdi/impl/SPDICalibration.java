/*
 * Runs a spirometer calibration through the native SPDI object inherited from SPDINative. During
 * init, the environment settings are pushed to the native object, and processData runs the native
 * calibration step. Each getter reads the native info or result struct and maps one field of it.
 * Success is judged from the status bits of the info struct; the values come from the result
 * struct.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.ecg.dataprocessor.spdi.ISPDICalibration;
import ch.schiller.ecg.dataprocessor.spdi.SPDIConstants;
import ch.schiller.ecg.dataprocessor.spdi.jna.CALInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.CALResultStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.StructReader;

public final class SPDICalibration extends SPDINative implements ISPDICalibration {

    /**
     * The lambdas read spdiObject only when a reader runs; the superclass constructor has already
     * set it before these field initializers execute.
     */
    private final StructReader<CALInfoStruct> calInfoReader = StructReader.create(CALInfoStruct.class, data -> {
        return SPDINativeInterface.SPDI_GetCALTestInfo(spdiObject, data);
    });
    private final StructReader<CALResultStruct> calResultReader = StructReader.create(CALResultStruct.class, data -> {
        return SPDINativeInterface.SPDI_GetCALTestResult(spdiObject, data);
    });

    @Override
    protected void initSettings() {
        setCalibrationSettings();
    }

    @Override
    public void processData(boolean complete) {
        // The boolean is passed to native code as 1 or 0.
        SPDINativeInterface.SPDI_ProcessCALTest(spdiObject, complete ? 1 : 0);
    }

    @Override
    public boolean isSuccess() {
        return calInfoReader.readAndMap(this::isSuccess);
    }

    private boolean isSuccess(CALInfoStruct info) {
        // Succeeds only when the verify warning, range error and general error bits are all clear,
        // e.g. TRecStat 0x0201 has the range bit 0x0200 set and yields false.
        return ((info.TRecStat & SPDIConstants.SPDI_TSTAT_WRN_VRFY) == 0)
                && ((info.TRecStat & SPDIConstants.SPDI_TSTAT_ERR_RANGE) == 0)
                && ((info.TRecStat & SPDIConstants.SPDI_TSTAT_ERROR) == 0);
    }

    @Override
    public int getAverageAbsoluteFlow() {
        // Each getter below maps exactly one result field; units are those given in
        // ISPDICalibration.
        return calResultReader.readAndMap(result -> result.AvgAbsFlow);
    }

    @Override
    public int getAbsInspirationVolume() {
        return calResultReader.readAndMap(result -> result.InspVolAbs);
    }

    @Override
    public int getAbsExpirationVolume() {
        return calResultReader.readAndMap(result -> result.ExpVolAbs);
    }

    @Override
    public int getRelInspirationVolume() {
        return calResultReader.readAndMap(result -> result.InspVolRel);
    }

    @Override
    public int getRelExpirationVolume() {
        return calResultReader.readAndMap(result -> result.ExpVolRel);
    }

    @Override
    public int getInspirationGainCorrection() {
        return calResultReader.readAndMap(result -> result.GainCorrInsp);
    }

    @Override
    public int getExpirationGainCorrection() {
        return calResultReader.readAndMap(result -> result.GainCorrExp);
    }

    @Override
    public int getInspirationBTPSGainFactor() {
        return calResultReader.readAndMap(result -> result.BTPSGainInsp);
    }

    @Override
    public int getExpirationBTPSGainFactor() {
        return calResultReader.readAndMap(result -> result.BTPSGainExp);
    }
}
