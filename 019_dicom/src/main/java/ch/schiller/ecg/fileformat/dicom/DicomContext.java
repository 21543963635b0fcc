package ch.schiller.ecg.fileformat.dicom;

import ch.schiller.ecg.fileformat.dicom.entity.EUIDSopClass;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

/**
 * What a SOP build needs besides the modules: the recording, the SOP class to write, the specific
 * character set and whether the interpretation is left out.
 */
public class DicomContext {

    private final RecordingData recordingData;

    private final EUIDSopClass uidSopClass;

    private final String specificCharacterSet;

    private final boolean interpretationHidden;

    /**
     * @param recordingData the recording with all linked entities
     * @param uidSopClass the SOP class of the built objects
     * @param specificCharacterSet value of (0008,0005), e.g. "ISO_IR 192"
     * @param interpretationHidden true to leave the interpretation out of the annotations
     */
    public DicomContext(RecordingData recordingData, EUIDSopClass uidSopClass, String specificCharacterSet,
            boolean interpretationHidden) {
        // Values are stored as given, without null checks; the recording is referenced, not
        // copied, so later changes to it show in every build that uses this context.
        this.recordingData = recordingData;
        this.uidSopClass = uidSopClass;
        this.specificCharacterSet = specificCharacterSet;
        this.interpretationHidden = interpretationHidden;
    }

    public RecordingData getRecordingData() {
        return recordingData;
    }

    public EUIDSopClass getUidSopClass() {
        return uidSopClass;
    }

    public String getSpecificCharacterSet() {
        return specificCharacterSet;
    }

    public boolean isInterpretationHidden() {
        return interpretationHidden;
    }
}
