package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.ZonedDateTime;

import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;

/**
 * Add the common SOP (Service-Object-Pair) entities/modules of a DICOM file.
 *
 */
public class SOPCommonModule implements IModule
{
	private final String sopClassUID; //NOSONAR

	private final String specificCharacterSet; //NOSONAR

	private final int seriesNumber; //NOSONAR

	private final int objectNumber; //NOSONAR

	/**
	 * Constructor.
	 *
	 * @param sopClassUID_p the UID for the specific SOP class.
	 * @param specificCharacterSet_p specific bibliographic code for the character set, e.g. "UTF-8"
	 */
	public SOPCommonModule(final String sopClassUID_p, final String specificCharacterSet_p)
	{
		super();
		this.sopClassUID = sopClassUID_p;
		this.specificCharacterSet = specificCharacterSet_p;
		this.seriesNumber = 1;
		this.objectNumber = 1;
	}

	/**
	 * Constructor.
	 *
	 * @param sopClassUID_p the UID for the specific SOP class.
	 * @param specificCharacterSet_p specific bibliographic code for the character set, e.g. "UTF-8"
	 * @param seriesNumber_p number of series in the resource.
	 * @param objectNumber_p number of object in the resource.
	 */
	public SOPCommonModule(final String sopClassUID_p, final String specificCharacterSet_p, final int seriesNumber_p, final int objectNumber_p)
	{
		super();
		this.sopClassUID = sopClassUID_p;
		this.specificCharacterSet = specificCharacterSet_p;
		this.seriesNumber = seriesNumber_p;
		this.objectNumber = objectNumber_p;
	}

	@Override
	public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException
	{
		final Recording recording = recordingData_p.getRecording();
		final ZonedDateTime now = ZonedDateTime.now();

		// The SOP class UID and the SOP instance UID are written into the dataset itself here,
		// while the file meta information below only receives the transfer syntax.
		dicomData_p.getRoot().putString(Tag.SOPClassUID, VR.UI, this.sopClassUID);
		// The instance UID comes from the recording plus the series and object numbers, so two
		// modules built with the same pair for one recording yield the same UID. The two-argument
		// constructor always uses series 1, object 1.
		dicomData_p.getRoot().putString(Tag.SOPInstanceUID, VR.UI, new UidGenerator().createSOPInstanceUid(recording, this.seriesNumber, this.objectNumber));
		dicomData_p.getRoot().putString(Tag.SpecificCharacterSet, null, this.specificCharacterSet);
		// Creation date and time describe when this object is written, not when the recording was
		// taken, so they change on every export. Both derive from one captured instant, so date
		// and time stay consistent across midnight.
		dicomData_p.getRoot().putString(Tag.InstanceCreationDate, null, DateTimeHelper.getDate(now));
		dicomData_p.getRoot().putString(Tag.InstanceCreationTime, null, DateTimeHelper.getTime(now));

		// The file meta information is set up only after the dataset attributes are in place and
		// declares Explicit VR Little Endian as the transfer syntax. The implementation class UID
		// and version name that follow are the fixed values also used by the MPPS variant of this
		// module.
		dicomData_p.getRoot().initFileMetaInformation(UID.ExplicitVRLittleEndian);
		dicomData_p.getRoot().putString(Tag.ImplementationClassUID, VR.UI, "2.16.756.5.25.4.1.2");
		dicomData_p.getRoot().putString(Tag.ImplementationVersionName, VR.SH, "acmemed-dcm-1.5");

		return dicomData_p;
	}

}
