package ch.schiller.ecg.fileformat.dicom.module.mpps;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;

/**
 * Add the SOP Common Module (IOD) of a DICOM file.
 *
 */
public class SOPCommonMppsModule implements IModule {

    private final String sopClassUID; //NOSONAR

    private final String specificCharacterSet; //NOSONAR

    private final int seriesNumber; //NOSONAR

    private final int objectNumber; //NOSONAR

    /**
     * Constructor.
     *
     * @param sopClassUID_p the UID for the specific SOP class.
     * @param specificCharacterSet_p specific bibliographic code for the character set, e.g. "UTF-8"
     * @param seriesNumber_p number of series in the resource.
     * @param objectNumber_p number of object in the resource.
     */
    public SOPCommonMppsModule(final String sopClassUID_p,
                               final String specificCharacterSet_p,
                               final int seriesNumber_p,
                               final int objectNumber_p) {
        super();
        this.sopClassUID = sopClassUID_p;
        this.specificCharacterSet = specificCharacterSet_p;
        this.seriesNumber = seriesNumber_p;
        this.objectNumber = objectNumber_p;
    }

    @Override
    public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException {
        final Recording recording = recordingData_p.getRecording();

        // Unlike SOPCommonModule, this does not put the SOP class and instance UIDs into the
        // dataset and sets no instance creation date or time.
        dicomData_p.getRoot().putString(Tag.SpecificCharacterSet, null, this.specificCharacterSet);

        // file meta information with SOP class UID, SOP instance UID and transfer syntax
        dicomData_p.getRoot().initFileMetaInformation(this.sopClassUID, new UidGenerator().createSOPInstanceUid(recording,
                                           this.seriesNumber, this.objectNumber), UID.ExplicitVRLittleEndian);
        dicomData_p.getRoot().putString(Tag.ImplementationClassUID, VR.UI, "2.16.756.5.25.4.1.2");
        dicomData_p.getRoot().putString(Tag.ImplementationVersionName, VR.SH, "acmemed-dcm-1.5");

        return dicomData_p;
    }

}
