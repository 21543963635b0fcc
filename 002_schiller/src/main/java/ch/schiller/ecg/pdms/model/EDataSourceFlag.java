package ch.schiller.ecg.pdms.model;

/**
 * Defines the source a file was created
 * <p>
 * Used for ordering: low number = low source devices, high number: high source devices
 */
public enum EDataSourceFlag {
    /**
     * Only the level orders sources; gaps leave room to insert new sources between existing ones.
     */
    ExternalDevice(40),
    Device(50),
    SemaClient(100),
    SemaServer(200);

    private final int level;

    EDataSourceFlag(final int level) {
        this.level = level;
    }

    public int intValue() {
        return level;
    }


}
