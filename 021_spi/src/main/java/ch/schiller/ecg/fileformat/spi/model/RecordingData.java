package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

/**
 * Base class for raw recording data
 */
public abstract class RecordingData {
    /**
     * Defaults to UNDEFINED until a lead configuration is set.
     */
    private ELeadConfiguration leadConfig = ELeadConfiguration.UNDEFINED;

    /**
     * Defaults to OFF until a displayed filter is set.
     */
    private EPowerlineFilter displayedPowerlineFilter = EPowerlineFilter.OFF;

    /**
     * Every data set counts as anonymous until setAnonymous(false) is called.
     */
    private boolean anonymous = true;

    /**
     * Stays null until set. PdfFileData relies on that null to report an Unknown type.
     */
    private Recording recording;

    /**
     * Stays null until set. There is no default manifest.
     */
    private Manifest manifest;

    /**
     * Get the recording type
     *
     * @return The recording type
     */
    public abstract ERecordingType getRecordingType();

    /**
     * Get type of leadConfig of current recording.
     *
     * @return Type of lead configuration.
     */
    public ELeadConfiguration getLeadConfig() {
        return this.leadConfig;
    }

    /**
     * Set the lead configuration type.
     *
     * @param leadConfig The lead configuration type.
     */
    public void setLeadConfig(ELeadConfiguration leadConfig) {
        // No null check is made, so a null argument replaces the UNDEFINED default.
        this.leadConfig = leadConfig;
    }

    /**
     * Get the recording entity.
     *
     * @return The recording entity.
     */
    public Recording getRecording() {
        return this.recording;
    }

    /**
     * Set the recording entity.
     *
     * @param recording The recording entity.
     */
    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    /**
     * Get the manifest entity.
     *
     * @return The manifest entity.
     */
    public Manifest getManifest() {
        return this.manifest;
    }

    /**
     * Set the manifest entity.
     *
     * @param manifest The manifest entity.
     */
    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    /**
     * Check for anonymous data sets.
     *
     * @return {@code true}, if the data set is anonymous.
     */
    public boolean isAnonymous() {
        return this.anonymous;
    }

    /**
     * Set the flag for anonymous data sets.
     *
     * @param anonymous <b>true</b>, if the data is anonymous, <b>false</b> else.
     */
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Get the displayed powerline filter.
     *
     * @return The displayed powerline filter.
     */
    public EPowerlineFilter getDisplayedPowerlineFilter() {
        return this.displayedPowerlineFilter;
    }

    /**
     * Set displayed powerline filter.
     *
     * @param displayedPowerlineFilter The displayed powerline filter.
     */
    public void setDisplayedPowerlineFilter(EPowerlineFilter displayedPowerlineFilter) {
        this.displayedPowerlineFilter = displayedPowerlineFilter;
    }
}
