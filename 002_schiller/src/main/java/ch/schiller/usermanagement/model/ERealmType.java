/*
 * Lists the realm kinds a user account can belong to.
 */
package ch.schiller.usermanagement.model;

public enum ERealmType {
    Undefined,  
    SemaClient,  
    SemaServer,
    LdapAD;
}
