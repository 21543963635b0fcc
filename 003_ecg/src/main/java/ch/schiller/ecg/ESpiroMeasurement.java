package ch.schiller.ecg;

import ch.schiller.ecg.data.ENumericSignal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each measurement names its own signal and a group signal; the group is the signal of the group's
 * leading measurement.
 */
@ParametersAreNonnullByDefault
public enum ESpiroMeasurement
{
  //FVC group
  SPIRO_FVC(ENumericSignal.SPIRO_FVC, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV0_5(ENumericSignal.SPIRO_FEV0_5, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV1_0(ENumericSignal.SPIRO_FEV1_0, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV3_0(ENumericSignal.SPIRO_FEV3_0, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV6_0(ENumericSignal.SPIRO_FEV6_0, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV0_5_FVC_RAT(ENumericSignal.SPIRO_FEV0_5_FVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV1_0_FVC_RAT(ENumericSignal.SPIRO_FEV1_0_FVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV3_0_FVC_RAT(ENumericSignal.SPIRO_FEV3_0_FVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_FEV6_0_FVC_RAT(ENumericSignal.SPIRO_FEV6_0_FVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_FEF0_2_1_2(ENumericSignal.SPIRO_FEF0_2_1_2, ENumericSignal.SPIRO_FVC),
  SPIRO_FEF25_75_PCT(ENumericSignal.SPIRO_FEF25_75_PCT, ENumericSignal.SPIRO_FVC),
  SPIRO_FEF75_85_PCT(ENumericSignal.SPIRO_FEF75_85_PCT, ENumericSignal.SPIRO_FVC),
  SPIRO_PEF(ENumericSignal.SPIRO_PEF, ENumericSignal.SPIRO_FVC),
  SPIRO_MEF75_PCT(ENumericSignal.SPIRO_MEF75_PCT, ENumericSignal.SPIRO_FVC),
  SPIRO_MEF50_PCT(ENumericSignal.SPIRO_MEF50_PCT, ENumericSignal.SPIRO_FVC),
  SPIRO_MEF25_PCT(ENumericSignal.SPIRO_MEF25_PCT, ENumericSignal.SPIRO_FVC),
  //FIVC measurements, grouped under FVC
  SPIRO_FIVC(ENumericSignal.SPIRO_FIVC, ENumericSignal.SPIRO_FVC),
  SPIRO_FIV1(ENumericSignal.SPIRO_FIV1, ENumericSignal.SPIRO_FVC),
  SPIRO_FIV1_FIVC_RAT(ENumericSignal.SPIRO_FIV1_FIVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_FIV1_FVC_RAT(ENumericSignal.SPIRO_FIV1_FVC_RAT, ENumericSignal.SPIRO_FVC),
  SPIRO_PIF(ENumericSignal.SPIRO_PIF, ENumericSignal.SPIRO_FVC),
  SPIRO_MIF50_PCT(ENumericSignal.SPIRO_MIF50_PCT, ENumericSignal.SPIRO_FVC),
  //SVC group
  SPIRO_SVC(ENumericSignal.SPIRO_SVC, ENumericSignal.SPIRO_SVC),
  SPIRO_ERV(ENumericSignal.SPIRO_ERV, ENumericSignal.SPIRO_SVC),
  SPIRO_IRV(ENumericSignal.SPIRO_IRV, ENumericSignal.SPIRO_SVC),
  SPIRO_SVC_TV(ENumericSignal.SPIRO_SVC_TV, ENumericSignal.SPIRO_SVC),
  //MVV group
  SPIRO_MVV(ENumericSignal.SPIRO_MVV, ENumericSignal.SPIRO_MVV),
  SPIRO_MVV_TV(ENumericSignal.SPIRO_MVV_TV, ENumericSignal.SPIRO_MVV),
  SPIRO_MVV_RR(ENumericSignal.SPIRO_MVV_RR, ENumericSignal.SPIRO_MVV),
  //MV group
  SPIRO_MV(ENumericSignal.SPIRO_MV, ENumericSignal.SPIRO_MV),
  SPIRO_MV_TV(ENumericSignal.SPIRO_MV_TV, ENumericSignal.SPIRO_MV),
  SPIRO_MV_RR(ENumericSignal.SPIRO_MV_RR, ENumericSignal.SPIRO_MV);

  private final ENumericSignal signal;
  private final ENumericSignal group;

  /**
   * Creates new measurement by measurement signal and measurement group
   *
   * @param measSignal Signal the measurement is related to
   * @param measGroup The measurement group the measurement is related to
   */
  private ESpiroMeasurement(
    final ENumericSignal measSignal,
    final ENumericSignal measGroup)
  {
    this.signal = measSignal;
    this.group = measGroup;
  }

  /**
   * Returns the spirometer signal related to this measurement
   *
   * @return Numeric signal related to this measurement
   */
  public ENumericSignal getSignal()
  {
    return this.signal;
  }

  /**
   * Returns the signal representing the measurement group of this measurement
   *
   * @return The signal representing the measurement group of this measurement
   */
  public ENumericSignal getGroup()
  {
    return this.group;
  }

  /**
   * Returns all measurements belonging to a group.
   *
   * @param group The group to retrieve the measurements for
   * @return The measurements belonging to the group
   */
  @Nonnull
  public static Collection<ESpiroMeasurement> getMeasurementsByGroup(final ENumericSignal group)
  {
    // A HashSet gives no order, so callers must not rely on declaration order of the result.
    final Set<ESpiroMeasurement> measurements = new HashSet<>();

    for (ESpiroMeasurement meas : ESpiroMeasurement.values())
    {
      // Reference comparison is enough for enum constants; a signal that heads no group yields an
      // empty collection.
      if (meas.group == group)
      {
        measurements.add(meas);
      }
    }

    return measurements;
  }

  @Nonnull
  public static ESpiroMeasurement getMeasurement(final ENumericSignal signal)
  {
    for (final ESpiroMeasurement meas : ESpiroMeasurement.values())
    {
      // Every signal appears once as a measurement signal, so the first match is the only one.
      if (meas.signal == signal)
      {
        return meas;
      }
    }

    // Thrown rather than returning null, matching the Nonnull contract.
    throw new IllegalArgumentException("Given signal and group are not related to specific measurement: Signal " + signal);
  }
}
