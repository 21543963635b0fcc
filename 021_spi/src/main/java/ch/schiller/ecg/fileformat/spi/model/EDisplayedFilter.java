package ch.schiller.ecg.fileformat.spi.model;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

/**
 * Maps each displayed filter to a fixed integer id and back.
 */
public enum EDisplayedFilter {
    Monitoring(0),
    Diagnostic(1),
    HighResolution(2),
    UserDef_005_40_Hz(3),
    UserDef_005_150_Hz(4),
    UserDef_067_40_Hz(5),
    Artifact(6),
    RNSF_Low(7),
    RNSF_Medium(8),
    RNSF_High(9);

    private final int id;

    private EDisplayedFilter(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Searches all constants in order, so fromId(3) returns UserDef_005_40_Hz, while an id outside
     * 0 to 9 throws NoSuchElementException rather than returning null.
     */
    @Nonnull
    public static EDisplayedFilter fromId(final int id) {
        for (final EDisplayedFilter displayedFilter : EDisplayedFilter.values()) {
            if (displayedFilter.getId() == id) {
                return displayedFilter;
            }
        }
        throw new NoSuchElementException("No EDisplayedFilter with id " + id);
    }
}
