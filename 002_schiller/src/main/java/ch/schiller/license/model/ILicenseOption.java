package ch.schiller.license.model;

/**
 * Interface for enums that can be used as options of a license
 *
 */
@FunctionalInterface
public interface ILicenseOption {

  /**
   * Numeric identifier of an option, kept apart from the enum ordinal.
   */
  public int getId();
}
