package ch.schiller.ecg.data.sample;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.IntPredicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * The {@link EMarker} enum lists markers or flags that are added to each sample and help identify and categorize
 * characteristics of the sample waves.
 * </p>
 */
@ParametersAreNonnullByDefault
public enum EMarker {

  /** The PM trigger signals the pacemaker onset on the sample. */
  PM_TRIGGER( 0b0000_0000_0000_0001 ),

  /**
   * Each marker occupies its own bit, so several markers can be ORed into one sample's marker
   * value.
   */
  P_ONSET( 0b0000_0000_0000_0010 ),

  P_OFFSET( 0b0000_0000_0000_0100 ),

  QRS_ONSET( 0b0000_0000_0000_1000 ),

  QRS_OFFSET( 0b0000_0000_0001_0000 ),

  T_OFFSET( 0b0000_0000_0010_0000 ),

  QRS_TRIGGER( 0b0000_0000_0100_0000 ),

  BREATH_TRIGGER( 0b0000_0000_1000_0000 ),

  CPR_TRIGGER( 0b0000_0001_0000_0000 ),

  PULSE_TRIGGER( 0b0000_0010_0000_0000 ),

  PACING_DELIVERED( 0b0000_0100_0000_0000 );

  private final int markerBit;

  private EMarker( int markerBit ) {
    this.markerBit = markerBit;
  }

  /**
   * Gets a bitmask that can be |ed to a value and filtered by &.
   *
   * @return The bitmask for the marker.
   */
  public int getBitMask() {
    return markerBit;
  }

  /**
   * Finds the {@link EMarker} from a bitmask.
   *
   * @param markerBit Bitmask of a single marker bit.
   * @return The {@link EMarker} given by the bit mask.
   * @throws NoSuchElementException If the bitmask does not resolve to a {@link EMarker}.
   */
  @Nonnull
  public static EMarker fromMarkerBit( int markerBit ) {
    // Only an exact single-bit match is found; a mask with more than one bit set throws.
    for( EMarker marker : values() ) {
      if( marker.getBitMask() == markerBit ) {
        return marker;
      }
    }
    throw new NoSuchElementException( "No marker defined with bitmask: 0x" + Integer.toHexString( markerBit ) );
  }

  /**
   * Gets a set of markers from a bit mask.
   *
   * @param markerBits Bitmask consisting of one or more marker bit.
   * @return The set of events given by the bit mask.
   */
  @Nonnull
  public static Set< EMarker > fromBitMask( int markerBits ) {
    Set< EMarker > markers = EnumSet.noneOf( EMarker.class );
    for( EMarker marker : values() ) {
      // Bits not owned by any marker are ignored, so unknown bits are lost when converted to a
      // set.
      if( (markerBits & marker.getBitMask()) != 0 ) {
        markers.add( marker );
      }
    }
    return markers;
  }

  /**
   * Gets a bit mask from a set of marker values.
   *
   * @param markers The set of markers.
   * @return The resulting marker value.
   */
  public static int toBitMask( Set< EMarker > markers ) {
    int bitmask = 0;
    // An empty set yields 0.
    for( EMarker marker : markers ) {
      bitmask |= marker.getBitMask();
    }
    return bitmask;
  }


  /**
   * Creates a filter that matches any marker value with at least one flag set.
   * If the marker value is 0, the filter returns false.
   *
   * @return IntPredicate that can be used in filter functions
   */
  public static IntPredicate matchAny() {
    return markerValue -> markerValue != 0;
  }

  /**
   * Creates and enum filter that filters against a set of enums.
   *
   * @param marker Enums to filter against.
   * @return IntPredicate that can be used in filter functions.
   */
  public static IntPredicate matchAnyOf( EMarker... marker ) {
    // With no arguments the mask is 0, so the filter never matches.
    int anyMask = EMarker.toBitMask( new HashSet<>( Arrays.asList( marker ) ) );
    return markerValue -> (markerValue & anyMask) != 0;
  }

  /**
   * Creates and enum filter that filters against exactly the set of enums.
   *
   * @param marker Enums to filter against.
   * @return IntPredicate that can be used in filter functions.
   */
  public static IntPredicate matchAllOf( EMarker... marker ) {
    // Matches only values equal to the mask; any extra bit, known or not, makes it fail. With no
    // arguments it matches only 0.
    int allMask = EMarker.toBitMask( new HashSet<>( Arrays.asList( marker ) ) );
    return markerValue -> markerValue == allMask;
  }

  /**
   * Creates a filter that never matches. The filter always returns false.
   *
   * @return IntPredicate that can be used in filter functions.
   */
  public static IntPredicate matchNone() {
    return markerValue -> false;
  }
}
