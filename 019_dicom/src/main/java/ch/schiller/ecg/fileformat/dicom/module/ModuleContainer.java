package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.util.ArrayList;
import java.util.List;

/**
 * In this container modules can be added and used to create dicom objects which
 * are filled with all relevant information.
 *
 */
public abstract class ModuleContainer
{
	/**
	 * Modules run in insertion order, so a later module can overwrite elements written by an
	 * earlier one.
	 */
	private final List<IModule> modules = new ArrayList<>();

	/**
	 * Add the given module to the container.
	 *
	 * @param module the module to be added to this container.
	 */
	protected final void addModule(IModule module)
	{
		this.modules.add(module);
	}

	/**
	 * Filling the DicomObject with data retrieved from PDMS.
	 *
	 * @param recordingData recording object with all linked entities.
	 * @return a dicom object filled with the data provided by the modules added
	 *         to this container.
	 */
	protected final DicomData buildModules(RecordingData recordingData) throws DicomException
	{
		// A fresh object per call; modules mutate it in place and their return values are ignored.
		DicomData dicomObject = new DicomData();
		for (IModule module : this.modules)
			module.attachDataToDicomObject(dicomObject, recordingData);

		return dicomObject;
	}

}
