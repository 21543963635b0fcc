package ch.schiller.settings.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Abstract class for all providers of setting keys.
 * <P>
 * Implementation returns setting keys provided by public fields. The keys are collected
 * lazy, for which any implementation of this class need to define public fields that
 * implement the {@link ISettingKey} or {@link ISettingKeyByKeyType} interface.
 * <br>
 */
public abstract class AbstractSettingKeyProvider implements ISettingKeyProvider {

  /**
   * Filled once on first access and returned as is, so callers share the same mutable list.
   */
  private final List<ISettingKey<?>> keys = new ArrayList<>();

  /**
   * {@inheritDoc }.
   */
  @Override
  public Collection<ISettingKey<?>> getSettingKeys() {
    // An empty list means not yet collected; a provider without key fields scans again on each
    // call.
    if (keys.isEmpty()) {
      // getFields returns only public fields, including inherited ones; non-public keys are
      // ignored.
      Field[] fields = getClass().getFields();

      for (Field field : fields) {
        try {
          // Instance access, so static and instance fields both resolve; a null field value
          // matches neither branch and is skipped.
          processField(field.get(this));
        } catch (IllegalArgumentException | IllegalAccessException ex) {
          throw new IllegalStateException(
                  String.format(
                  "Field [%s] cannot be accessed!", field.getName()
                  ),
                  ex
          );
        }
      }
    }
    return keys;
  }

  private void processField(Object key) {
    if (key instanceof ISettingKey<?>) {
      keys.add((ISettingKey<?>) key);
    } else if (key instanceof ISettingKeyByKeyType<?>) {
      // Expands one generic key into one setting key per supported key type.
      ISettingKeyByKeyType settingKeyByKeyType = (ISettingKeyByKeyType) key;
      for (Object keyType : settingKeyByKeyType.getSupportedKeys()) {
        keys.add(settingKeyByKeyType.forKey(keyType));
      }
    }
  }

}
