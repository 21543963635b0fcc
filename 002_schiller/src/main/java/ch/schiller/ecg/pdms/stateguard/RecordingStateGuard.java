package ch.schiller.ecg.pdms.stateguard;

import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Guards the state of {@link Recording}s.
 * <P>
 * Provides classes to modify the state of recordings by using validators to
 * test if a given state change is allowed.
 * <br>
 */
public final class RecordingStateGuard {

  /**
   * Validators are tried in this order and the first that accepts the change wins; each one
   * accepts only a single current state, so no two can both accept.
   */
  private static final Collection<RecordingStateChange> STATECHANGE_VALIDATORS = Collections.unmodifiableCollection(Arrays.asList(
          new StateStored(),
          new StateEdited(),
          new StateValidated(),
          new StateRevalidated()
  ));

  private RecordingStateGuard() {
  }

  /**
   * Trys to set the recordings state to a new desired state by using appropriate validators.
   *
   * @param recording The recording what should have its state changed.
   * @param desiredNewState The desired new state.
   * @return The recording passed into this method but with the new state set.
   * @throws IllegalStateException if the desired new state is not valid.
   */
  public static Recording setNewState(Recording recording, ERecordingState desiredNewState) {
    // A null recording fails here with a NullPointerException; a null desired state matches no
    // validator and leads to the exception below.
    for (RecordingStateChange validator : STATECHANGE_VALIDATORS) {
      if (validator.stateChangeAllowed(recording, desiredNewState)) {
        recording.setRecordingState(desiredNewState);
        return recording;
      }
    }
    // Reached when no validator accepts the pair, for example Stored to Revalidated, or any change
    // out of Rejected, which has no validator.
    throw new IllegalStateException(
            String.format(
            "The recordings state [%s] did not allow a change to the desired new state [%s]",
            recording.getRecordingState(),
            desiredNewState)
    );
  }

  private interface RecordingStateChange extends StateChangeValidator<Recording, ERecordingState> {
  }

  /**
   * From Stored a recording may go to Edited, Validated or Rejected.
   */
  private static final class StateStored implements RecordingStateChange {
    @Override
    public boolean stateChangeAllowed(Recording item, ERecordingState desiredNewState) {
      return item.getRecordingState() == ERecordingState.Stored
              && (desiredNewState == ERecordingState.Edited || desiredNewState == ERecordingState.Validated || desiredNewState == ERecordingState.Rejected);
    }
  }

  /**
   * Edited may go to Edited again, so repeated edits keep the state unchanged.
   */
  private static final class StateEdited implements RecordingStateChange {
    @Override
    public boolean stateChangeAllowed(Recording item, ERecordingState desiredNewState) {
      return item.getRecordingState() == ERecordingState.Edited
              && (desiredNewState == ERecordingState.Edited || desiredNewState == ERecordingState.Validated || desiredNewState == ERecordingState.Rejected);
    }
  }

  /**
   * Once Validated, the only way forward is Revalidated.
   */
  private static final class StateValidated implements RecordingStateChange {
    @Override
    public boolean stateChangeAllowed(Recording item, ERecordingState desiredNewState) {
      return item.getRecordingState() == ERecordingState.Validated
              && desiredNewState == ERecordingState.Revalidated;
    }
  }

  /**
   * Revalidated may only be set again, so it is a terminal state that accepts repeats.
   */
  private static final class StateRevalidated implements RecordingStateChange {
    @Override
    public boolean stateChangeAllowed(Recording item, ERecordingState desiredNewState) {
      return item.getRecordingState() == ERecordingState.Revalidated
              && desiredNewState == ERecordingState.Revalidated;
    }
  }

}
