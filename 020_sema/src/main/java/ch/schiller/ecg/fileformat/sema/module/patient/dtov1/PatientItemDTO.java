/*
 * Forms the root element patientitem, which bundles one patient, one visit, one recording and sets
 * of medications, recording files and interpretations. Writing starts from a Recording and walks
 * up to its visit and patient. Reading rebuilds the tree downward: it links the visit to the
 * patient, then the recording to the visit, and then attaches the child items to the recording.
 * The patient reader treats a null result from toRecording as an incomplete file.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "patientitem")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientItemDTO {

	private PatientDTO patient;
	private VisitDTO visit;
	private RecordingDTO recording;
	/**
	 * Starts as an empty set. The getters below still return an empty set if JAXB leaves the field
	 * null.
	 */
	private Set<MedicationDTO> medication = new HashSet<>();
	private Set<RecordingFileDTO> recordingFile = new HashSet<>();
	private Set<InterpretationDTO> interpretation = new HashSet<>();

	/**
	 * Used by JAXB
	 */
	public PatientItemDTO() {
		super();
	}

	public PatientItemDTO(Recording rec) {
		this();
		// Calls rec.getVisit().getPatient() without checks, so a recording without a visit or
		// patient fails here.
		patient = new PatientDTO(rec.getVisit().getPatient());
		visit = new VisitDTO(rec.getVisit());
		recording = new RecordingDTO(rec);
		for (Medication med : rec.getMedications()) {
			// MedicationDTO does not override equals, so two medications with identical fields
			// still both end up in the set.
			medication.add(new MedicationDTO(med));
		}
		for (RecordingFile recFile : rec.getRecordingFiles()) {
			recordingFile.add(new RecordingFileDTO(recFile));
		}
		for (Interpretation interp : rec.getInterpretations()) {
			interpretation.add(new InterpretationDTO(interp));
		}
	}

	/**
	 * Transfers the data into a Recording Tree.<br>
	 * In case of an incomplete tree (e.g. no visit) null is returned.
	 * 
	 * @return a recording tree or null if the tree is incomplete
	 */
	public Recording toRecording() {
		// A missing patient or visit ends the conversion with null before anything is linked.
		final Patient pat = (patient != null) ? patient.toPatient() : null;
		if (pat == null) {
			return null;
		}
		final Visit vi = (visit != null) ? visit.toVisit() : null;
		if (vi == null) {
			return null;
		}
		// The visit is linked to the patient before the recording is known to exist.
		pat.addVisit(vi);
		// A missing recording element also yields null, even though the patient and visit were
		// already built and linked. The caller sees only null.
		final Recording rec = (recording != null) ? recording.toRecording() : null;
		if (rec != null) {
			vi.addRecording(rec);
			// Children are added only after the recording is attached to the visit, so they join a
			// complete tree.
			getMedications().forEach(rec::addMedication);
			getRecordingFiles().forEach(rec::addRecordingFile);
			getInterpretations().forEach(rec::addInterpretation);
		}
		return rec;
	}

	/**
	 * Converts every DTO again on each call. A null field gives an empty set, so the forEach calls
	 * in toRecording never meet null.
	 */
	private Set<Medication> getMedications() {
		if (medication == null) {
			return Collections.emptySet();
		}
		return medication.stream().map(MedicationDTO::toMedication).collect(Collectors.toSet());
	}

	private Set<RecordingFile> getRecordingFiles() {
		if (recordingFile == null) {
			return Collections.emptySet();
		}
		return recordingFile.stream().map(RecordingFileDTO::toRecordingFile).collect(Collectors.toSet());
	}

	private Set<Interpretation> getInterpretations() {
		if (interpretation == null) {
			return Collections.emptySet();
		}
		return interpretation.stream().map(InterpretationDTO::toInterpretation).collect(Collectors.toSet());
	}

}
