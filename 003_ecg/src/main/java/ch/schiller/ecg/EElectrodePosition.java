package ch.schiller.ecg;

import ch.schiller.commons.EnumTranslator;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The possible positions of an electrode.
 * <p>
 * In the properties file following entries are required for every
 * enum constant. The values depend on according {@link EElectrodeCodingSchema}.
 * <ul>
 * <li>${NAME}.${CODING_SCHEMA}.name = ${COLOR_NAME}</li>
 * <li>${NAME}.${CODING_SCHEMA}.primarycolor = ${RGB_VALUE_HEX}</li>
 * <li>${NAME}.${CODING_SCHEMA}.secondarycolor = ${RGB_VALUE_HEX}</li>
 * </ul>
 * The position description is translated by key ${CODING_SCHEMA}.position.
 * </p>
 * 
 */
@ParametersAreNonnullByDefault
public enum EElectrodePosition
{
  /**
   * The number is the position id used by fromId; ids are not in declaration order.
   */
  L(3),
  R(2),
  F(4),
  N(5),
  C1(6),
  C2(7),
  C3(8),
  C3R(16),
  C4(9),
  C4R(17),
  C5(10),
  C5R(18),
  C6(11),
  C6R(19),
  C7(12),
  C8(13),
  C9(14),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_I(20),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_E(21),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_C(22),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_A(23),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_H(25),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_M(24),
  /**
   * Chest, Frank Electrode position
   */
  FRANK_F(4),
  NST(26),
  NAX(28),
  NAP(27),
  EX4(1);

  private static final String KEY_POSITION_DESC = "position";
  private static final Properties SETTINGS;

  /**
   * The static block runs before CODING is built because static initializers run in textual order;
   * moving CODING above it would pass a null Properties.
   */
  static
  {
    SETTINGS = new Properties();
    try
    {
      SETTINGS.load(EElectrodePosition.class.getClassLoader().getResourceAsStream("ch/schiller/ecg/ElectrodePositions.properties"));
    } catch (IOException ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
  }

  /**
   * Colors and names are read from the same resource as SETTINGS.
   */
  private static final ColorCoding CODING = new ColorCoding(SETTINGS);

  private final int id;

  private EElectrodePosition(final int anId)
  {
    this.id = anId;
  }

  /**
   * Get the lead on secondary plain color of this {@link EElectrodePosition}
   *
   * @param colorCoding A color coding indicating which Color to return
   * @return {@code int} representing the plain color of this {@link EElectrodePosition}
   */
  public int getSecondaryColor(final EElectrodeCodingSchema colorCoding)
  {
    return CODING.getSecondaryColor(name(), colorCoding);
  }

  /**
   * Get the lead on primary plain color of this {@link EElectrodePosition}
   *
   * @param colorCoding A color coding indicating which Color to return
   * @return {@code int} representing the plain color of this {@link EElectrodePosition}
   */
  public int getPrimaryColor(final EElectrodeCodingSchema colorCoding)
  {
    return CODING.getPrimaryColor(name(), colorCoding);
  }

  /**
   * Get the name of this cable by {@link EElectrodeCodingSchema}
   *
   * @param colorCoding A {@link EElectrodeCodingSchema} indicating which name to return
   * @return String representing the specific electrode code name
   */
  public String getName(final EElectrodeCodingSchema colorCoding)
  {
    return CODING.getName(name(), colorCoding);
  }

  public String getPositionDescription(final EElectrodeCodingSchema codingSchema)
  {
    // The translation key is the schema name plus ".position", e.g. "IEC.position".
    return EnumTranslator.translate(this, codingSchema.name()+'.'+KEY_POSITION_DESC);
  }

  /**
   * Returns the ID of this position.
   * @return Positions ID
   */
  public int getId()
  {
    return id;
  }

  /**
   * Returns a electrode position by specific ID
   * @param id The position id
   * @return Electode position with indicated ID
   * @throws NoSuchElementException If no electrode position with indicated ID exists
   */
  public static EElectrodePosition fromId(final int id)
  {
    // Linear search over all constants; the first match wins when ids repeat.
    for (EElectrodePosition position : EElectrodePosition.values())
    {
      if (position.getId() == id)
      {
        return position;
      }
    }

    throw new NoSuchElementException(String.format("No electrode position with id %d", id));
  }
}
