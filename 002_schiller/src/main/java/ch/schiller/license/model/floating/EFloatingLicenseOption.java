/*
 * Enumerates the floating license options, each with a fixed numeric id returned through
 * ILicenseOption.getId().
 */
package ch.schiller.license.model.floating;

import ch.schiller.license.model.ILicenseOption;

/**
 * The possible options of a floating license
 */
public enum EFloatingLicenseOption implements ILicenseOption {

  /**
   * getId returns the explicit value passed here rather than the ordinal, so reordering the
   * constants leaves the ids unchanged.
   */
  LIC_WORKSTATION(0),
  LIC_ADVANCED_SEARCH(1),
  LIC_ETM(2),
  LIC_VECTOR_ECG_CALCULATION(3),
  LIC_AECG_EXPORT(4),
  LIC_DICOM_BASIC_EXPORT(5),
  LIC_DICOM_EXERCISE_ECG_EXPORT(6);

  private final int id;

  private EFloatingLicenseOption(int id) {
    this.id = id;
  }

  @Override
  public int getId() {
    return id;
  }

}
