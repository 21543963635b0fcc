package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.utils.IntMap;

import java.util.NoSuchElementException;

/**
 * The {@link ESampleState} enum defines values for storing the validation state of the corresponding sample value. The
 * best state is normal, everything else indicates that the value is invalid in some way. The state of a channel is
 * stored in a byte of each sample.
 */
public enum ESampleState {

  /**
   * Sample value has been properly measured from the subject. Data can be used as it is.
   */
  OK( 0 ),

  /**
   * Sample value is unknown. No valid data could be determined or algorithms failed. Samples in this state can contain
   * any value.
   */
  InvalidData( 1 ),

  /**
   * Sample belongs to a signal where a lead is off. Value and state are taken from input, but the sample should be
   * processed as if it is in {@link #InvalidData} state.
   */
  SensorOff( 2 ),

  /**
   * Sample belongs to a signal where all leads are off (= flatline). Value and state are taken from input, but the
   * sample should be treated as if it would not exist. It should be removed from sample lists.
   */
  SignalOff( 3 ),

  /**
   * Sample has been be given a value, but the value is unreliable. This can be due to too many detected signal contact
   * defects.
   */
  SignalWeak( 4 );

  /**
   * Lookup table from the stored id to the enum, filled once in the static block below.
   */
  private static final IntMap< ESampleState > CACHE =
      new IntMap<>( ESampleState.values().length );

  static {
    for( ESampleState state : ESampleState.values() ) {
      // State ids must be unique; a duplicate id would overwrite an earlier entry and make that
      // state unreachable from fromStateId.
      CACHE.put( state.getStateId(), state );
    }
  }

  private final int stateId;

  private ESampleState( int stateId ) {
    this.stateId = stateId;
  }

  /**
   * Gets the state type identifier.
   *
   * @return The state id.
   */
  public int getStateId() {
    return stateId;
  }

  /**
   * Converts a stored state byte back to the enum; an id not defined above throws
   * NoSuchElementException instead of returning null.
   */
  public static ESampleState fromStateId( int stateId ) {
    ESampleState state = CACHE.get( stateId );
    if( state == null ) {
      throw new NoSuchElementException( String.format( "No state with id %d defined", stateId ) );
    }
    return state;
  }
}
