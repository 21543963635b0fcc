package ch.schiller.settings.model;

import ch.schiller.commons.lookup.ServiceLookup;

import java.io.Serializable;

import javafx.beans.property.ReadOnlyBooleanProperty;

import javax.annotation.Nullable;

/**
 * Defines a setting key that can be used by an ECG application.
 * <P>
 * Setting keys are provided by registered {@link ISettingKeyProvider}s. Settings clients can
 * search for setting keys by using the {@link Lookup#byKey(java.lang.String)} helper method
 * provided by this interface.
 * <br>
 */
public interface ISettingKey<T> extends Serializable {

  public String getKeyName();

  public T getDefaultValue();

  /**
   * Stores the default through set, so any side effects of set apply.
   */
  public default void resetValue() {
    set(getDefaultValue());
  }

  public T get();

  public void set(T value);

  public ESettingLevel getLevel();

  /**
   * Property marking if the value set and accessable with this key is valid at global level.
   *
   * @return A property that is <code>true</code> if the value of this key is valid at global
   * level, <code>false</code> if not for all ECG clients.
   */
  public ReadOnlyBooleanProperty globalProperty();

  /**
   * Sets the flag that marks if the value set and accessable with this key is valid at global
   * level.
   *
   * @param global <code>true</code> if the value of this key is valid at global level,
   * <code>false</code> if not for all ECG clients.
   */
  public void setGlobal(boolean global);

  @Nullable
  public T convertToObject(String value);

  public String convertToString(T value);

  public boolean needsRestart();

  public boolean supportsGlobalLevel();

  public static final class Lookup {

    private Lookup() {
    }

    /**
     * Returns the first match across all providers in lookup order, or null if none is found; a
     * duplicate key name in a later provider is never reached.
     */
    public static <T> ISettingKey<T> byKey(String keyname) {
      for (ISettingKeyProvider provider : ServiceLookup.lookupAll(ISettingKeyProvider.class)) {
        for (ISettingKey key : provider.getSettingKeys()) {
          // Throws NullPointerException if a key reports a null name.
          if (key.getKeyName().equals(keyname)) {
            return key;
          }
        }
      }
      return null;
    }

  }

}
