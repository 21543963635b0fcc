/*
 * Pairs a signal with a value of any Number type for display. getTranslatedText builds "name =
 * value" from the locale's display name. matchFilter tests the default display name as a prefix.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Locale;

public class MeasurementValue {
  
  private final ISignal signal;
  private final Number value;  

  public MeasurementValue(final ISignal signal, final Number value) {
    this.signal = signal;
    this.value = value;
  }

  public ISignal getSignal() {
    return signal;
  }  

  public Number getValue() {
    return value;
  }
  
  public String getTranslatedText(final Locale locale) {    
    final StringBuilder builder = new StringBuilder(signal.getDisplayName(locale));
    builder.append(" = ").append(value);
    return builder.toString();
  }

  public boolean matchFilter(final String currentWord) {
    // Only the display name is lowercased, so currentWord must already be lowercase: a name
    // "Heart" matches "he" but not "He".
    return this.signal.getDisplayName().toLowerCase().startsWith(currentWord);
  }
  
}
