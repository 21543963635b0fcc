package ch.schiller.ecg.dataprocessor.spdi.jna;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;

import java.util.List;

/**
 * Measurements as defined for SVC maneuver by spirometer. Cf. <code>SPDI.chm</code>.
 *
 */
public final class SVCMeasurementStruct extends AbstractMeasurementStruct {

    /**
     * The names must match the public int fields below exactly, and their order is the native
     * memory layout JNA maps them onto; reordering a name or a field shifts every later value.
     */
    private static final List<String> FIELDS = createFieldsOrder("SVC", "IVC", "EVC", "VCmax", "VT", "IRV", "ERV", "IC", "Tin", "Tex", "Ttot", "BF", "MV");

    /**
     * Slow vital capacity in ml BTPS, stored as an int with no fractional part.
     */
    public int SVC;
    /**
     * The highest inspiratory volume in ml BTPS.
     */
    public int IVC;
    /**
     * The lowest expiratory volume in ml BTPS.
     */
    public int EVC;
    /**
     * the highest forced expiratory or slow vital capacity (FVC or SVC) in ml BTPS.
     * This field is filled in only by the 'calculate measurements' function.
     */
    public int VCmax;
    /**
     * The tidal volume is the smaller value of inspiratory and expiratory tidal volumes in ml BTPS.
     * This field is filled in only by the 'calculate measurements' function.
     */
    public int VT;
    /**
     * IRV, ERV and IC are exchanged at milli resolution like the other volumes.
     */
    public int IRV;
    public int ERV;
    public int IC;
    /**
     * end inspiratory time in milli seconds.
     * A breath is defined by a number of inspirations followed by a number of expirations.
     * Inspiration and expiration are detected by the flow signal. An inspiration begins if the flow
     * becomes more positive than 10 ml/s and stops if the flow becomes negative.
     * Expiration phases start when the flow becomes less negative than -10 ml/s and ends if the flow
     * becomes positive. This field is filled in only by the 'calculate measurements' function.
     */
    public int Tin;
    /**
     * end expiratory time in milli seconds.
     * A breath is defined by a number of inspirations followed by a number of expirations.
     * Inspiration and expiration are detected by the flow signal. An inspiration begins if the flow
     * becomes more positive than 10 ml/s and stops if the flow becomes negative.
     * Expiration phases start when the flow becomes less negative than -10 ml/s and ends if the flow
     * becomes positive. This field is filled in only by the 'calculate measurements' function.
     */
    public int Tex;
    /**
     * end total time in milli seconds.
     * A breath is defined by a number of inspirations followed by a number of expirations.
     * Inspiration and expiration are detected by the flow signal. An inspiration begins if the flow
     * becomes more positive than 10 ml/s and stops if the flow becomes negative.
     * Expiration phases start when the flow becomes less negative than -10 ml/s and ends if the flow
     * becomes positive. This field is filled in only by the 'calculate measurements' function.
     */
    public int Ttot;
    /**
     * breath frequency in breaths per minute.
     * A breath is defined by a number of inspirations followed by a number of expirations.
     * Inspiration and expiration are detected by the flow signal. An inspiration begins if the flow
     * becomes more positive than 10 ml/s and stops if the flow becomes negative.
     * Expiration phases start when the flow becomes less negative than -10 ml/s and ends if the flow
     * becomes positive. This field is filled in only by the 'calculate measurements' function.
     */
    public int BF;
    /**
     * Minute volume; unlike the other fields it is exchanged at centi resolution.
     */
    public int MV;

    /**
     * JNA calls this to lay out the structure, so it must name every public field exactly once.
     */
    @Override
    protected List<String> getFieldOrder() {
        return FIELDS;
    }

    /**
     * Copies each measurement into its native field at the resolution the native side expects; the
     * "IfSet" helper decides what is written when a signal is absent.
     */
    @Override
    public void loadMeasurementSet(final IImmutableMeasurementSet measurements) {
        this.SVC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC, EResolution.MILLI);
        this.IVC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_IVC, EResolution.MILLI);
        this.EVC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_EVC, EResolution.MILLI);
        this.VCmax = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_VCMAX, EResolution.MILLI);
        // VT maps to the SVC-specific tidal volume signal, not a generic one.
        this.VT = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_TV, EResolution.MILLI);
        this.IRV = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_IRV, EResolution.MILLI);
        this.ERV = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_ERV, EResolution.MILLI);
        this.IC = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_IC, EResolution.MILLI);

        this.Tin = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_TIN, EResolution.MILLI);
        this.Tex = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_TEX, EResolution.MILLI);
        this.Ttot = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_TTOT, EResolution.MILLI);
        // Breath frequency is a whole number of breaths per minute, hence no scaling.
        this.BF = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_BF, EResolution.NONE);
        // Centi resolution must match fillMeasurementSet, or the value is scaled wrongly on the
        // way back.
        this.MV = loadMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_MV, EResolution.CENTI);
    }

    /**
     * Inverse of loadMeasurementSet; each signal must use the same resolution in both directions.
     * The trailing 0 is the value passed to the helper alongside each field.
     */
    @Override
    public void fillMeasurementSet(final IMutableMeasurementSet measurements) {
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC, EResolution.MILLI, this.SVC, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IVC, EResolution.MILLI, this.IVC, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_EVC, EResolution.MILLI, this.EVC, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_VCMAX, EResolution.MILLI, this.VCmax, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_TV, EResolution.MILLI, this.VT, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IRV, EResolution.MILLI, this.IRV, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_ERV, EResolution.MILLI, this.ERV, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IC, EResolution.MILLI, this.IC, 0);

        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TIN, EResolution.MILLI, this.Tin, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TEX, EResolution.MILLI, this.Tex, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TTOT, EResolution.MILLI, this.Ttot, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_BF, EResolution.NONE, this.BF, 0);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_MV, EResolution.CENTI, this.MV, 0);
    }

    /**
     * Writes the same fields as z-score signals, passing -9999 where fillMeasurementSet passes 0.
     * Every signal here, BF and MV included, is written at milli resolution.
     */
    @Override
    public void fillZScoreSet(final IMutableMeasurementSet measurements) {
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_Z, EResolution.MILLI, this.SVC, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IVC_Z, EResolution.MILLI, this.IVC, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_EVC_Z, EResolution.MILLI, this.EVC, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_VCMAX_Z, EResolution.MILLI, this.VCmax, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_TV_Z, EResolution.MILLI, this.VT, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IRV_Z, EResolution.MILLI, this.IRV, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_ERV_Z, EResolution.MILLI, this.ERV, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_IC_Z, EResolution.MILLI, this.IC, -9999);

        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TIN_Z, EResolution.MILLI, this.Tin, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TEX_Z, EResolution.MILLI, this.Tex, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_TTOT_Z, EResolution.MILLI, this.Ttot, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_BF_Z, EResolution.MILLI, this.BF, -9999);
        addMeasurementIfSet(measurements, ENumericSignal.SPIRO_SVC_MV_Z, EResolution.MILLI, this.MV, -9999);
    }
}
