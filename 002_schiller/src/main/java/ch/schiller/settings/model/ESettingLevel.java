package ch.schiller.settings.model;

/**
 * The level of a settings value.
 */
public enum ESettingLevel {

  /**
   * Levels are listed from bootstrap up to user.
   */
  BOOTSTRAP, GLOBAL, DEVICE, USER

}
