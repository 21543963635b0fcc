/*
 * Lists application kinds, each paired with a fixed dotted identifier string and a second one
 * returned by getBetaId. For some constants the two strings are the same and for others they
 * differ. SCHILLER_UNDEFINED has no beta identifier, so getBetaId returns null for it and callers
 * must handle that case.
 */
package ch.schiller.deviceinfo;

public enum EApplicationId {
    SCHILLER_UNDEFINED("2.16.756.5.25.4.0.0", null),
    SEMA_SERVER("2.16.756.5.25.4.1.2", "2.16.756.5.25.4.1.2"),
    SCS_LIGHT("2.16.756.5.25.4.1.3", "2.16.756.5.25.4.1.3"),
    SCHILLER_LINK_SERVER("2.16.756.5.25.4.1.5", "2.16.756.5.25.4.1.5"),
    SCHILLER_LINK_CLIENT("2.16.756.5.25.4.1.6", "2.16.756.5.25.4.1.6"),
    SEMA_FT("2.16.756.5.25.4.1.7.1.1", "2.16.756.5.25.4.1.7.1.2"),
    SDS_FT("2.16.756.5.25.4.1.7.2.1", "2.16.756.5.25.4.1.7.2.2"),
    SDM("2.16.756.5.25.4.1.11", "2.16.756.5.25.4.1.11"),
    CRO("2.16.756.5.25.4.1.12", "2.16.756.5.25.4.1.12"),
    CARDIOVIT_FT1("2.16.756.5.25.4.2.1.1", "2.16.756.5.25.4.2.1.2"),
    CARDIOVIT_FT1_CRO("2.16.756.5.25.4.2.1.3", "2.16.756.5.25.4.2.1.4"),
    CARDIOVIT_AT102G2("2.16.756.5.25.4.2.2.1", "2.16.756.5.25.4.2.2.2"),
    CARDIOVIT_AT180("2.16.756.5.25.4.2.3.1", "2.16.756.5.25.4.2.3.2");
    
    private final String id;
    private final String betaId;
    
    private EApplicationId(String id, String betaId) {
        this.id = id;
        this.betaId = betaId;
    }

    public String getId() {
        return id;
    }
    
    public String getBetaId() {
        return betaId;
    }
    
}
