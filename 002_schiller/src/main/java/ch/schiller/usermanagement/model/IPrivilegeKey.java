/*
 * Gives a privilege a string key name; EPrivilege implements it.
 */
package ch.schiller.usermanagement.model;

public interface IPrivilegeKey {
    
    public String getKeyName();
}
