package ch.schiller.settings.model;

import java.util.Collection;

/**
 * Defines a provider of setting keys that can be used by an ECG application.
 * <P>
 * For each module that must provide settings, an own implementation of this interface shall be
 * provided.
 * <br>
 */
public interface ISettingKeyProvider {

  /**
   * Keys from all providers are searched by name in ISettingKey.Lookup, so names must be unique
   * across providers.
   */
  public Collection<ISettingKey<?>> getSettingKeys();

  public String getSectionName();

}
