package ch.schiller.ecg;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A mapper that maps standard lead measurements to cabrera lead measurements,
 * together with a sign factor for the mapping.
 */
@ParametersAreNonnullByDefault
public enum EStandardCabreraMapper
{
  /**
   * The factor is the sign applied when moving a value from standard to cabrera order: -1 flips
   * it, e.g. 0.2 becomes -0.2; durations and intervals keep 1.
   */
  PPOS_AMPL(ELeadMeasurement.PPOS_AMPL, ELeadMeasurement.PPOS_AMPL, -1),
  PNEG_AMPL(ELeadMeasurement.PNEG_AMPL, ELeadMeasurement.PNEG_AMPL, -1),
  /**
   * Amplitude and duration entries are shifted by one wave: R maps to Q, S to R, and RPR to S.
   */
  R_AMPL(ELeadMeasurement.R_AMPL, ELeadMeasurement.Q_AMPL, -1),
  R_DUR(ELeadMeasurement.R_DUR, ELeadMeasurement.Q_DUR, 1),
  S_AMPL(ELeadMeasurement.S_AMPL, ELeadMeasurement.R_AMPL, -1),
  S_DUR(ELeadMeasurement.S_DUR, ELeadMeasurement.R_DUR, 1),
  RPR_AMPL(ELeadMeasurement.RPR_AMPL, ELeadMeasurement.S_AMPL, -1),
  RPR_DUR(ELeadMeasurement.RPR_DUR, ELeadMeasurement.S_DUR, 1),
  SPR_AMPL(ELeadMeasurement.SPR_AMPL, ELeadMeasurement.SPR_AMPL, -1),
  SPR_DUR(ELeadMeasurement.SPR_DUR, ELeadMeasurement.SPR_DUR, 1),
  T_POS_AMPL(ELeadMeasurement.TPOS_AMPL, ELeadMeasurement.TPOS_AMPL, -1),
  T_NEG_AMPL(ELeadMeasurement.TNEG_AMPL, ELeadMeasurement.TNEG_AMPL, -1),
  /**
   * ST_INTEGRAL and J_INTEGRAL both map ST_INTEG, so lookups by that measurement always return
   * ST_INTEGRAL, the first one declared.
   */
  ST_INTEGRAL(ELeadMeasurement.ST_INTEG, ELeadMeasurement.ST_INTEG, -1),
  QT_INTV(ELeadMeasurement.QT_INTV, ELeadMeasurement.QT_INTV, 1),
  J_AMPL(ELeadMeasurement.J_AMPL, ELeadMeasurement.J_AMPL, -1),
  J_SLOPE(ELeadMeasurement.ST_SLP, ELeadMeasurement.ST_SLP, -1),
  J_INTEGRAL(ELeadMeasurement.ST_INTEG, ELeadMeasurement.ST_INTEG, -1),
  J10_AMPL(ELeadMeasurement.J10_AMPL, ELeadMeasurement.J10_AMPL, -1),
  J10_SLP(ELeadMeasurement.J10_SLP, ELeadMeasurement.J10_SLP, -1),
  J20_AMPL(ELeadMeasurement.J20_AMPL, ELeadMeasurement.J20_AMPL, -1),
  J20_SLP(ELeadMeasurement.J20_SLP, ELeadMeasurement.J20_SLP, -1),
  J30_AMPL(ELeadMeasurement.J30_AMPL, ELeadMeasurement.J30_AMPL, -1),
  J30_SLP(ELeadMeasurement.J30_SLP, ELeadMeasurement.J30_SLP, -1),
  J40_AMPL(ELeadMeasurement.J40_AMPL, ELeadMeasurement.J40_AMPL, -1),
  J40_SLP(ELeadMeasurement.J40_SLP, ELeadMeasurement.J40_SLP, -1),
  J50_AMPL(ELeadMeasurement.J50_AMPL, ELeadMeasurement.J50_AMPL, -1),
  J50_SLP(ELeadMeasurement.J50_SLP, ELeadMeasurement.J50_SLP, -1),
  J60_AMPL(ELeadMeasurement.J60_AMPL, ELeadMeasurement.J60_AMPL, -1),
  J60_SLP(ELeadMeasurement.J60_SLP, ELeadMeasurement.J60_SLP, -1),
  J70_AMPL(ELeadMeasurement.J70_AMPL, ELeadMeasurement.J70_AMPL, -1),
  J70_SLP(ELeadMeasurement.J70_SLP, ELeadMeasurement.J70_SLP, -1),
  J80_AMPL(ELeadMeasurement.J80_AMPL, ELeadMeasurement.J80_AMPL, -1),
  J80_SLP(ELeadMeasurement.J80_SLP, ELeadMeasurement.J80_SLP, -1),
  J90_AMPL(ELeadMeasurement.J90_AMPL, ELeadMeasurement.J90_AMPL, -1),
  J90_SLP(ELeadMeasurement.J90_SLP, ELeadMeasurement.J90_SLP, -1),
  J100_AMPL(ELeadMeasurement.J100_AMPL, ELeadMeasurement.J100_AMPL, -1),
  J100_SLP(ELeadMeasurement.J100_SLP, ELeadMeasurement.J100_SLP, -1);

  private final ELeadMeasurement fromLeadMeasurement;
  private final ELeadMeasurement toLeadMeasurement;
  private final int factor;

  /**
   * Creates lead mapper for standard and cabrera measurement signals
   * @param fromLeadMeasurement Lead measurement signal for standard leads
   * @param toLeadMeasurement	 Lead measurement signal for cabrera leads
   * @param factor -1 or +1 => mapping of +1 or -1
   */
  private EStandardCabreraMapper(
    final ELeadMeasurement fromLeadMeasurement,
    final ELeadMeasurement toLeadMeasurement,
    final int factor)
  {
    this.fromLeadMeasurement = fromLeadMeasurement;
    this.toLeadMeasurement = toLeadMeasurement;
    this.factor = factor;
  }

  @Nonnull
  public ELeadMeasurement getStandardMeasSignal()
  {
    return this.fromLeadMeasurement;
  }

  @Nonnull
  public ELeadMeasurement getCabreraMeasSignal()
  {
    return this.toLeadMeasurement;
  }

  public int getFactor()
  {
    return factor;
  }

  /**
   * Returns the {@link EStandardCabreraMapper} for a given {@link ELeadMeasurement}
   * of standard leads.
   *
   * @param standardLeadMeasurement The standard {@link ELeadMeasurement} to
   * get corresponding {@link EStandardCabreraMapper} for
   * @return The corresponding {@link EStandardCabreraMapper} or {@code null} if none exists
   */
  @Nullable
  public static EStandardCabreraMapper fromStandardMeasSignal(final ELeadMeasurement standardLeadMeasurement)
  {
    // Returns the first declared match; null means the measurement has no cabrera mapping.
    for (EStandardCabreraMapper measurement : EStandardCabreraMapper.values())
    {
      if (measurement.getStandardMeasSignal() == standardLeadMeasurement)
      {
        return measurement;
      }
    }

    return null;
  }

  /**
   * Returns the {@link EStandardCabreraMapper} for a given {@link ELeadMeasurement}
   * of cabrera leads.
   *
   * @param cabreraLeadMeasurement The cabrera {@link ELeadMeasurement} to
   * get corresponding {@link EStandardCabreraMapper} for
   * @return The corresponding {@link EStandardCabreraMapper} or {@code null} if none exists
   */
  @Nullable
  public static EStandardCabreraMapper fromCabreraMeasSignal(final ELeadMeasurement cabreraLeadMeasurement)
  {
    for (EStandardCabreraMapper measurement : EStandardCabreraMapper.values())
    {
      // Q_AMPL, Q_DUR and similar targets are reached only through this reverse lookup.
      if (measurement.getCabreraMeasSignal() == cabreraLeadMeasurement)
      {
        return measurement;
      }
    }

    return null;
  }
}
