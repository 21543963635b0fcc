/*
 * Checks and applies work item state changes through a fixed table of allowed transitions. At
 * class load, one validator per starting state is placed in an unmodifiable map keyed by that
 * state. setNewState looks up the validator for the item's current state and asks it whether the
 * desired state is allowed. If so, it sets the state on the item in place and returns the same
 * item; otherwise it throws IllegalStateException.
 */
package ch.schiller.ecg.pdms.stateguard;

import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Guards the state of {@link WorkItem}s.
 * <P>
 * Provides classes to modify the state of workitems by using validators to test
 * if a given state change is allowed.
 * <br>
 */
public final class WorkitemStateGuard {

  private static final Map<EWorkItemState, WorkItemStateChange> STATECHANGE_VALIDATORS;

  private WorkitemStateGuard() {
  }

  static {
    List<WorkItemStateChange> validatorList = new ArrayList<>();
    validatorList.add(new StateToRecord());
    validatorList.add(new StateRecording());
    validatorList.add(new StateToAnalyze());
    validatorList.add(new StateAnalyzing());
    validatorList.add(new StateFinished());

    // An EnumMap keys on the enum constants. Its containsKey returns false for null, so an item
    // with a null state reaches the exception instead of a lookup.
    Map<EWorkItemState, WorkItemStateChange> validatorMap = new EnumMap<>(EWorkItemState.class);
    validatorList.stream().forEach(stateChange -> {
      // put keeps one validator per initial state; a later validator with the same initial state
      // would replace an earlier one.
      WorkItemStateChange change = validatorMap.put(stateChange.getInitialState(), stateChange);
    });

    STATECHANGE_VALIDATORS = Collections.unmodifiableMap(validatorMap);
  }

  public static WorkItem setNewState(WorkItem item, EWorkItemState desiredNewState) {
    EWorkItemState initialWorkItemState = item.getState();
    // States with no registered validator, such as Canceled, reject every change and fall through
    // to the exception.
    if (STATECHANGE_VALIDATORS.containsKey(initialWorkItemState)) {
      // The validator checks the item's current state again, which always matches here because the
      // map key is that state.
      if (STATECHANGE_VALIDATORS.get(initialWorkItemState).stateChangeAllowed(item, desiredNewState)) {
        item.setState(desiredNewState);
        return item;
      }
    }
    // Nothing was set on failure, so the message shows the unchanged current state.
    throw new IllegalStateException(
            String.format(
            "The workitems state [%s] did not allow a change to the desired new state [%s]",
            item.getState(),
            desiredNewState)
    );
  }

  private abstract static class WorkItemStateChange implements StateChangeValidator<WorkItem, EWorkItemState> {

    public abstract EWorkItemState getInitialState();

    public abstract boolean isNewStateAllowed(EWorkItemState desiredNewState);

    @Override
    public boolean stateChangeAllowed(WorkItem item, EWorkItemState desiredNewState) {
      // Both checks must hold: an item in Recording may move to ToAnalyze, but asking for Canceled
      // from Recording yields false.
      return item.getState() == getInitialState() && isNewStateAllowed(desiredNewState);
    }

  }

  private static final class StateToRecord extends WorkItemStateChange {

    @Override
    public EWorkItemState getInitialState() {
      return EWorkItemState.ToRecord;
    }

    @Override
    public boolean isNewStateAllowed(EWorkItemState desiredNewState) {
      return desiredNewState == EWorkItemState.Canceled
              || desiredNewState == EWorkItemState.Recording;
    }

  }

  private static final class StateRecording extends WorkItemStateChange {

    @Override
    public EWorkItemState getInitialState() {
      return EWorkItemState.Recording;
    }

    @Override
    public boolean isNewStateAllowed(EWorkItemState desiredNewState) {
      // Recording may go back to ToRecord, as well as forward to either analysis state.
      return desiredNewState == EWorkItemState.ToRecord
              || desiredNewState == EWorkItemState.ToAnalyze
              || desiredNewState == EWorkItemState.Analyzing;
    }

  }

  private static final class StateToAnalyze extends WorkItemStateChange {

    @Override
    public EWorkItemState getInitialState() {
      return EWorkItemState.ToAnalyze;
    }

    @Override
    public boolean isNewStateAllowed(EWorkItemState desiredNewState) {
      return desiredNewState == EWorkItemState.Canceled
              || desiredNewState == EWorkItemState.Analyzing;
    }

  }

  private static final class StateAnalyzing extends WorkItemStateChange {

    @Override
    public EWorkItemState getInitialState() {
      return EWorkItemState.Analyzing;
    }

    @Override
    public boolean isNewStateAllowed(EWorkItemState desiredNewState) {
      // Analyzing may go back to ToAnalyze or end in Finished.
      return desiredNewState == EWorkItemState.ToAnalyze
              || desiredNewState == EWorkItemState.Finished;
    }

  }

  private static final class StateFinished extends WorkItemStateChange {

    @Override
    public EWorkItemState getInitialState() {
      return EWorkItemState.Finished;
    }

    @Override
    public boolean isNewStateAllowed(EWorkItemState desiredNewState) {
      // Finished is terminal, so every requested change from it is refused.
      return false;
    }

  }

}
