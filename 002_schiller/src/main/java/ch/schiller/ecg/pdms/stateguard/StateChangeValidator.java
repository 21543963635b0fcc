package ch.schiller.ecg.pdms.stateguard;

/**
 * State change validator that can show, if the desired new state is allowed for the currently set
 * state of any given object.
 * <P>
 * For each state change, an own implementation of this validator shall be created and used together
 * with ECGs state guards to influence / check the object state change.
 * <br>
 */
@FunctionalInterface
public interface StateChangeValidator<T, U> {

  /**
   * Marks if the desired new state is allowed for this validator.
   * <P>
   * An implementation of this method shall return <code>true</code> if the <code>item</code> is in
   * the correct current state and <code>desiredNewState</code> is supported from this validator.
   * <br>
   *
   * @param item The item to check the desired new state for.
   * @param desiredNewState The desired new state.
   * @return <code>true</code> if the item is in correct state and if the new desired state is
   * supported by this validator, <code>false</code> otherwise.
   */
  boolean stateChangeAllowed(T item, U desiredNewState);

}
