/*
 * Maps the four MVV values of the native measurement struct to and from numeric signals. The same
 * fields hold results or z-scores depending on which native call filled them, so the caller picks
 * createMeasurementSet or createZScoreSet to match.
 */
package ch.schiller.ecg.dataprocessor.spdi.jna;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;

import java.util.List;

public final class MVVMeasurementStruct extends AbstractMeasurementStruct {
  private static final List<String> FIELDS = createFieldsOrder(
          "MVV", "MVVT", "BF", "VT");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }

  public int MVV; /* 2p maximum wolluntary ventilation */
  public int MVVT; /* 3t maximum wolluntary ventilation T-Degree*/
  public int BF; /* 3f maximum wolluntary ventilation breath frequency */
  public int VT; /* 3v maximum wolluntary ventilation tidal volume */

  @Override
  public void loadMeasurementSet(IImmutableMeasurementSet set) {
    // Signals missing from the set load as 0, which fillMeasurementSet then treats as unset.
    this.MVV = loadMeasurementIfSet(set, ENumericSignal.SPIRO_MVV, EResolution.CENTI);
    this.MVVT = loadMeasurementIfSet(set, ENumericSignal.SPIRO_MVVT, EResolution.MILLI);
    this.BF = loadMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_RR, EResolution.CENTI);
    this.VT = loadMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_TV, EResolution.MILLI);
  }

  @Override
  public void fillMeasurementSet(IMutableMeasurementSet set) {
    // A result of 0 counts as missing: for example, MVV = 0 adds no SPIRO_MVV entry.
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV, EResolution.CENTI, MVV, 0);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVVT, EResolution.MILLI, MVVT, 0);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_RR, EResolution.CENTI, BF, 0);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_TV, EResolution.MILLI, VT, 0);
  }

  @Override
  public void fillZScoreSet(IMutableMeasurementSet set) {
    // Z-scores use -9999 as the missing marker, so a z-score of 0 is still added, and every entry
    // uses MILLI resolution.
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_Z, EResolution.MILLI, MVV, -9999);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVVT_Z, EResolution.MILLI, MVVT, -9999);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_RR_Z, EResolution.MILLI, BF, -9999);
    addMeasurementIfSet(set, ENumericSignal.SPIRO_MVV_TV_Z, EResolution.MILLI, VT, -9999);
  }
}
