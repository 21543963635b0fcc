package ch.schiller.settings.model;

import ch.schiller.commons.ICloneable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Holds every setting key and value of a specific ECG device as map.
 * <P>
 * Note that this map will hold only values, the respective keys may come from
 * any registered {@link ISettingKeyProvider}. To get the keys, the settings
 * maps {@link #getSettingKeys()} method can be used that will lookup the keys
 * from any {@link ISettingKeyProvider}.
 * <P>
 * The version number of a settings map can be accessed using the
 * {@link  #getVersion()} method. The version number will be saved in the
 * properties of this settings map.
 * <br>
 */
public final class SettingsMap implements ICloneable<SettingsMap> {

  /**
   * Reserved property name; a setting with this key name would be taken as the version on load.
   */
  public static final String VERSION_KEY = "version";
  public static final long INVALID_VERSION_NUMBER = -1;

  private final Map<String, String> settings = new HashMap<>();

  /**
   * Stays -1 until set or read from properties that contain a version entry.
   */
  private long version = INVALID_VERSION_NUMBER;

  public SettingsMap() {
  }

  public SettingsMap(Properties properties) {
    fillFromProperties(properties);
  }

  private SettingsMap(long version, Map<String, String> settings) {
    this.version = version;
    this.settings.putAll(settings);
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(long version) {
    this.version = version;
  }

  /**
   * Gets a string value of this setting map.
   *
   * @param settingKey The setting key to get the value for.
   * @return The string value for the given setting key.
   */
  public String getSetting(ISettingKey settingKey) {
    return settings.get(settingKey.getKeyName());
  }

  /**
   * Removes a setting from this instance of a settings map.
   *
   * @param settingKey The setting key to remove the setting for.
   */
  public void removeSetting(ISettingKey settingKey) {
    settings.remove(settingKey.getKeyName());
  }

  /**
   * Sets a string value for a given setting key.
   *
   * @param settingKey The setting key to set the value for.
   * @param value The value to use.
   */
  public void setSetting(ISettingKey settingKey, String value) {
    settings.put(settingKey.getKeyName(), value);
  }

  /**
   * Gets every setting key found in this list of settings.
   *
   * @return A set of every setting found in the internal map.
   */
  public Set<ISettingKey<Object>> getSettingKeys() {
    Set<ISettingKey<Object>> set = new HashSet<>();
    for (String keyname : settings.keySet()) {
      // A lookup goes through every provider for each stored name.
      ISettingKey<Object> key = ISettingKey.Lookup.byKey(keyname);
      if (key == null) {
        LoggerFactory.getLogger(SettingsMap.class).error("No setting enum implementation or missing provider for setting key [{}]", keyname);
      } else {
        set.add(key);
      }
    }
    return set;
  }

  public Properties toProperties() {
    Properties properties = new Properties();
    // An empty map produces empty properties without a version entry, so reloading it gives
    // version -1.
    if (!settings.isEmpty()) {
      for (Map.Entry<String, String> entry : settings.entrySet()) {
        properties.setProperty(entry.getKey(), entry.getValue());
      }
      // The version is written after the settings, so it overwrites any setting stored under the
      // same name.
      properties.setProperty(VERSION_KEY, String.valueOf(getVersion()));
    }
    return properties;
  }

  public void fillFromProperties(Properties properties) {
    // Resets the state before loading so no earlier value or version survives a reload.
    setVersion(INVALID_VERSION_NUMBER);
    settings.clear();

    for (String key : properties.stringPropertyNames()) {
      if (VERSION_KEY.equals(key)) {
        String versionAsString = properties.getProperty(key);
        // A non-numeric version throws NumberFormatException after settings have already been
        // cleared.
        setVersion(Long.parseLong(versionAsString));
        continue;
      }
      settings.put(key, properties.getProperty(key));
    }

  }

  @Override
  public SettingsMap clone() {
    // A new map with copies of the entries; the strings themselves are shared because they are
    // immutable.
    return new SettingsMap(version, settings);
  }

}
