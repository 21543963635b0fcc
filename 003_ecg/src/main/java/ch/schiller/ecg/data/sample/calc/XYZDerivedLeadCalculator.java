package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.concurrent.Immutable;

/**
 * This class is a {@link ILeadCalculator} which calculates the leads
 * {@link EECGSignal#ECG_X_STD_ECG}, {@link EECGSignal#ECG_Y_STD_ECG} and
 * {@link EECGSignal#ECG_Z_STD_ECG} from the leads {@link EECGSignal#ECG_V2},
 * {@link EECGSignal#ECG_V6} and {@link EECGSignal#ECG_aVF}:<br>
 * <br>
 * x = 17/16 * v6<br>
 * y = 9/8 * avf<br>
 * z = (2 * v6 - 25 * v2) / 54<br>
 *
 */
@Immutable
public final class XYZDerivedLeadCalculator implements ILeadCalculator {

  private final SignalMetaData2D sourceMetaData;
  private final SignalMetaData2D targetMetaData;
  private final int indexV2;
  private final int indexV6;
  private final int indexAVF;
  private final int indexX;
  private final int indexY;
  private final int indexZ;

  /**
   * This creates the calculator and pre-calculates the lead indexes for later
   * performance while reading the source leads and setting the target leads.
   *
   * @param sourceMetaData the meta data containing the source leads
   * @param targetMetaData the meta data containing the target leads
   */
  public XYZDerivedLeadCalculator(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData) {
    this.sourceMetaData = sourceMetaData;
    // getSignalIdx yields -1 for an absent lead. The checks below depend on that value and reject
    // the metadata before any calculation runs.
    this.indexV2 = sourceMetaData.getSignalIdx(EECGSignal.ECG_V2);
    this.indexV6 = sourceMetaData.getSignalIdx(EECGSignal.ECG_V6);
    this.indexAVF = sourceMetaData.getSignalIdx(EECGSignal.ECG_aVF);

    // runtime check
    checkInputLeadsValid();

    // Assigned only after the source check has passed, so missing source leads are reported first.
    this.targetMetaData = targetMetaData;
    this.indexX = targetMetaData.getSignalIdx(EECGSignal.ECG_X_STD_ECG);
    this.indexY = targetMetaData.getSignalIdx(EECGSignal.ECG_Y_STD_ECG);
    this.indexZ = targetMetaData.getSignalIdx(EECGSignal.ECG_Z_STD_ECG);

    // runtime check
    checkOutputLeadsValid();
  }

  private void checkInputLeadsValid() {
    if ((indexV2 != -1) && (indexV6 != -1) && (indexAVF != -1)) {
      // OK -> ignore
    } else {
      throw new IllegalArgumentException("Source meta data must contain leads V2, V6 and aVF");
    }
  }

  private void checkOutputLeadsValid() {
    if ((indexX != -1) && (indexY != -1) && (indexZ != -1)) {
      // OK -> ignore
    } else {
      throw new IllegalArgumentException("The target meta data must contain leads X, Y and" + " Z");
    }
  }

  @Override
  public SignalMetaData2D getSourceMetaData() {
    return sourceMetaData;
  }

  @Override
  public SignalMetaData2D getTargetMetaData() {
    return targetMetaData;
  }

  @Override
  public void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
    // Writes starting at target index 0, so the target needs at least as many samples as the
    // source.
    calculateSignals(source, 0, target, 0, source.getSampleCount());
  }

  @Override
  public void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
      int targetOffset, int length) {
    // calculate each sample individually
    int sourceIdx = sourceOffset;
    int targetIdx = targetOffset;
    // The length is counted from the source offset, and the target index advances in step with it.
    // The caller must ensure both lists hold at least length samples from their offsets.
    while (sourceIdx < (sourceOffset + length)) {

      // calculate lead X
      byte v6State = source.getState(sourceIdx, indexV6);
      int v6 = source.getValue(sourceIdx, indexV6);
      // Multiplying before dividing keeps the fraction. Example: 17 * 100 / 16 = 1700 / 16 = 106,
      // whereas 100 / 16 * 17 would give 102.
      int x = 17 * v6 / 16;
      target.set(targetIdx, indexX, x, v6State);

      // calculate lead Y
      byte avfState = source.getState(sourceIdx, indexAVF);
      int avf = source.getValue(sourceIdx, indexAVF);
      int y = 9 * avf / 8;
      target.set(targetIdx, indexY, y, avfState);

      // calculate lead Z
      byte v2State = source.getState(sourceIdx, indexV2);
      int v2 = source.getValue(sourceIdx, indexV2);
      // Integer division truncates toward zero, so z is rounded toward zero for both signs.
      // Example: v6 = 100, v2 = 10 gives (200 - 250) / 54 = -50 / 54 = 0.
      int z = (2 * v6 - 25 * v2) / 54;
      // Z depends on two source leads, so it takes the larger of their two state bytes as its
      // state.
      target.set(targetIdx, indexZ, z, (byte) Math.max(v6State, v2State));

      // increase indexes
      sourceIdx++;
      targetIdx++;
    }
  }
}
