package ch.schiller.settings.model;

import java.util.List;

/**
 * Defines an generic setting key that can be used by an ECG application.
 *
 * @param <KeyType> The type of keys to use for
 *                  {@link #getDefaultValue(Object)} and {@link #forKey(Object)}.
 * <br>
 */
public interface ISettingKeyByKeyType<KeyType> {

  /**
   * Gets a new setting key by using a specified key type that defines the value to use with
   * identifying the new setting.
   * <P>
   * This method shall create any setting key for the provided <code>keyType</code>. For each
   * specific keyType that the implementation supports, at least one setting key instance shall be
   * provided.
   * <br>
   *
   * @param keyType The key type describing the setting.
   * @return A new setting key for the given key value.
   */
  ISettingKey forKey(KeyType keyType);

  /**
   * Gets the default value for the specified key type.
   * <P>
   * This method uses the provided key value to define the default value of the setting key to
   * return.
   * <br>
   *
   * @param keyType The key type to get the default value for.
   * @return The default value for the specified key type.
   */
  String getDefaultValue(KeyType keyType);

  /**
   * Gets a list of all keys supported by this setting key.
   * <P>
   * For each value of this list, an own setting will be provided.
   * <br>
   *
   * @return A list of all keys supported by this setting key.
   */
  List<KeyType> getSupportedKeys();

}
