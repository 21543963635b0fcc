/*
 * Immutable pair of a version name and a numeric id, whose release kind is read from text markers
 * in the name. isFinal holds only when none of the snapshot, beta or release-candidate markers
 * occurs; for example a name containing RC counts as a release candidate and so is not final.
 */
package ch.schiller.deviceinfo;

public final class Version {
    public static final String SUFFIX_SNAPSHOT = "-SNAPSHOT";
    public static final String SUFFIX_BETA = "B";
    public static final String SUFFIX_RELEASE_CANDIDATE = "RC";
    public static final String BUILD_PATTERN = "(" + SUFFIX_RELEASE_CANDIDATE + ")" + "\\d{1,2}";
    
    private final String versionName;
    private final long versionId;
    
    public Version(String versionName, long versionId) {
        this.versionName = versionName;
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }
    
    public long getVersionId() {
        return versionId;
    }
    
    /**
     * Each marker test is a plain substring search, so a marker counts wherever it appears in the
     * name, not only at its end.
     */
    public boolean isSnapshot() {
        return versionName.contains(SUFFIX_SNAPSHOT);
    }

    public boolean isBeta() {
        return versionName.contains(SUFFIX_BETA);
    }

    public boolean isReleaseCandidate() {
        return versionName.contains(SUFFIX_RELEASE_CANDIDATE);
    }

    public boolean isFinal() {
        return !isSnapshot() && !isBeta() && !isReleaseCandidate();
    }

    @Override
    public String toString() {
        return versionName;
    }
}
