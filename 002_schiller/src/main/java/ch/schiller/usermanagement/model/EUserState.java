/*
 * Lists the three account states; User starts every account as Enabled.
 */
package ch.schiller.usermanagement.model;

public enum EUserState {

    Enabled,
    Disabled,
    Locked;

}
