/*
 * Carries a recording file's name, format and description as a JAXB-bound recordingFile element.
 * The constructor copies the three values from a RecordingFile, and toRecordingFile copies them
 * into a new one, nulls included.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.RecordingFile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "recordingFile")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingFileDTO {
    private String filename;
    private EFileFormat filetype;
    private String description;

    /**
     * JAXB uses this constructor to instantiate the class when unmarshalling. The fields stay null
     * until filled.
     */
    public RecordingFileDTO() {
    }

    public RecordingFileDTO(final RecordingFile recordingFile) {
        super();
        filename = recordingFile.getFilename();
        filetype = recordingFile.getFiletype();
        description = recordingFile.getDescription();
    }

    public RecordingFile toRecordingFile() {
        final RecordingFile recordingFile = new RecordingFile();
        recordingFile.setFilename(filename);
        recordingFile.setFiletype(filetype);
        recordingFile.setDescription(description);
        return recordingFile;
    }

}
