/*
 * Describes a treadmill whose speed and elevation are set and read as LoadValue objects and
 * bounded by the device maxima. Two default methods check a requested value against the connection
 * state, the unit and the maximum, and return it unchanged. Implementations of setSpeed and
 * setElevation can call them before sending a value.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;

import javax.annotation.Nonnull;

public interface ITreadmillDevice extends IDataDevice {

  String TREND_OUTPUT = "treadmill_trend";

  int getMaxElevation();

  int getMaxSpeed();

  ObjectProperty<Integer> patientWeightProperty();

  void setSpeed(@Nonnull LoadValue speed);

  /**
   * The checks run in the order null, connection, unit, limit, so a call made while disconnected
   * fails before the unit is looked at. Only an upper bound is enforced: with a maximum of 20, a
   * value of 20 passes and 21 throws. The value is compared as given, whichever of the two units
   * it carries.
   */
  default LoadValue computeCheckedSpeed(LoadValue speed) {
    Objects.requireNonNull(speed);

    if (!isConnected()) {
      throw new IllegalStateException("Speed cannot be sent when not connected");
    }

    if (speed.getUnit() != ELoadUnit.KMH && speed.getUnit() != ELoadUnit.MPH) {
      throw new IllegalStateException("Speed unit must either be KM/H or MPH");
    }

    if (speed.getValue() > getMaxSpeed()) {
      throw new IllegalStateException("Speed cannot exceed maximum speed of device");
    }

    return speed;
  }

  LoadValue getSpeed();

  void setElevation(@Nonnull LoadValue elevation);

  /**
   * Uses the same check order as for speed, but only PERCENT is accepted; with a maximum elevation
   * of 15, a value of 15 passes and 16 throws.
   */
  default LoadValue computeCheckedElevation(LoadValue elevation) {
    Objects.requireNonNull(elevation);

    if (!isConnected()) {
      throw new IllegalStateException("Elevation cannot be sent when not connected");
    }

    if (elevation.getUnit() != ELoadUnit.PERCENT) {
      throw new IllegalStateException("Elevation unit must be percent");
    }

    if (elevation.getValue() > getMaxElevation()) {
      throw new IllegalStateException("Elevation cannot exceed maximum elevation of device");
    }

    return elevation;
  }

  LoadValue getElevation();

}
