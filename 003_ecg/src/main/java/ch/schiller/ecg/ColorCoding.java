/*
 * Looks up electrode display names and colors in a Properties table whose keys have the form
 * identifier.SCHEMA.suffix, where SCHEMA is the coding schema constant's name. The table is passed
 * in or loaded from a classpath resource during construction, and is only read afterwards.
 */
package ch.schiller.ecg;

import java.io.IOException;
import java.util.Properties;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ColorCoding
{
  private static final String KEY_NAME = "name";
  private static final String KEY_PRIMARY_COLOR = "primarycolor";
  private static final String KEY_SECONDARY_COLOR = "secondarycolor";

  private final Properties properties;

  ColorCoding(Properties properties)
  {
    this.properties = properties;
  }

  ColorCoding(String resourceName)
  {
    try
    {
      this.properties = new Properties();
      // A failed load becomes ExceptionInInitializerError because the enums in this package create
      // instances in static fields.
      this.properties.load(EElectrodePosition.class.getClassLoader().getResourceAsStream(resourceName));
    } catch (IOException ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
  }

  public int getSecondaryColor(String identifier, EElectrodeCodingSchema colorCoding)
  {
    final String colorValue = properties.getProperty(identifier + "." + colorCoding.name() + "." + KEY_SECONDARY_COLOR);
    // The value is parsed as hex, so "FF0000" gives 16711680; a missing key makes parseInt throw
    // NumberFormatException.
    final int rgbValue = Integer.parseInt(colorValue, 16);
    return rgbValue;
  }

  public int getPrimaryColor(String identifier, EElectrodeCodingSchema colorCoding)
  {
    final String colorValue = properties.getProperty(identifier + "." + colorCoding.name() + "." + KEY_PRIMARY_COLOR);
    final int rgbValue = Integer.parseInt(colorValue, 16);
    return rgbValue;
  }

  public String getName(String identifier, EElectrodeCodingSchema colorCoding)
  {
    // Unlike the color getters, this returns null when the key is absent.
    return properties.getProperty(identifier + "." + colorCoding.name() + "." + KEY_NAME);
  }
}
