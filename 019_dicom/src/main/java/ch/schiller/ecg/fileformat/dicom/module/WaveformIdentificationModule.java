package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.ZonedDateTime;

import org.dcm4che2.data.Tag;

/**
 * Add the waveform identification module (IOD) of a DICOM file.
 *
 */
public class WaveformIdentificationModule implements IModule
{

	private final int instanceNumber;

	private ZonedDateTime startTime; //NOSONAR

	/**
	 * This constructor can be used to add the waveform identification module when the start time is not passed to the module instance itself.
	 * The start time will be retrieved from the recording bean.
	 */
	public WaveformIdentificationModule()
	{
		super();
		this.instanceNumber = 1;
	}

	/**
	 * This constructor can be used to add the waveform identification module when the start time should be explicitly passed to the module
	 * (i.e. when it is not the start time of the recording)
	 *
	 * @param instanceNumber_p the instance number of the waveform
	 * @param startTime_p the start time of the acquisition of the waveform
	 */
	public WaveformIdentificationModule(final int instanceNumber_p, final ZonedDateTime startTime_p)
	{
		super();
		this.instanceNumber = instanceNumber_p;
		this.startTime = startTime_p;
	}

	@Override
	public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException
	{

		// The recording start time is cached in the field on first use, so later calls on the same
		// instance keep that first recording's time even when given other recording data. Create a
		// new instance per recording.
		if (this.startTime == null)
		{
			final Recording recording = recordingData_p.getRecording();
			this.startTime = recording.getStartTime();
		}

		// The no-argument constructor always yields instance number 1.
		dicomData_p.getRoot().putString(Tag.InstanceNumber, null, String.valueOf(this.instanceNumber));

		// content and acquisition date/time are all taken from the start time
		dicomData_p.getRoot().putString(Tag.ContentDate, null, DateTimeHelper.getDate(this.startTime));
		dicomData_p.getRoot().putString(Tag.ContentTime, null, DateTimeHelper.getTime(this.startTime));
		// Acquisition date-time carries date and time in one value, while content date and time
		// are split into two separate attributes.
		dicomData_p.getRoot().putString(Tag.AcquisitionDateTime, null, DateTimeHelper.getDateTime(this.startTime));

		return dicomData_p;
	}

}
