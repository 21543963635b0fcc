/*
 * Bundles a recording with full DTOs of its medications, recording files and interpretations,
 * where RecordingDTO itself carries only their ids. The entity constructor wraps the recording
 * without its parent visit, keeping only the visit id, and wraps each child. getEntireRecording
 * rebuilds the recording and adds each rebuilt child to it. The audit message travels alongside
 * and is never merged into the entity.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * RecordingItem entity
 */
@XmlRootElement(name = "recordingitem")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingItemDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;
	
	private String parentUid;
	private RecordingDTO recording;
	/**
	 * The sets are created at declaration so the constructor can add to them. The getters still
	 * check for null in case unmarshalling replaces them.
	 */
	private Set<MedicationDTO> medication = new HashSet<>();
	private Set<RecordingFileDTO> recordingFile = new HashSet<>();
	private Set<InterpretationDTO> interpretation = new HashSet<>();

	private AuditMessageDTO auditMessage;
	
	
	/**
	 * default constructor
	 */
	public RecordingItemDTO(){
	}

	
	/**
	 * constructor
	 * 
	 * @param recording entity
	 */
	public RecordingItemDTO(Recording recording){
		// Calls the empty default constructor; the field initializers run either way.
		this();

		if(recording.getVisit() != null){
			this.parentUid = recording.getVisit().getId();
		}
		
		// The one-argument constructor leaves the visit out, so only parentUid links this bundle
		// to its visit.
		this.recording = new RecordingDTO(recording);

		for(Medication med : recording.getMedications()){
			this.medication.add(new MedicationDTO(med));
		}

		// RecordingFileDTO's one-argument constructor stores no parent recording, so
		// getRecordingFile on these DTOs will not attach a parent itself.
		for(RecordingFile recFile : recording.getRecordingFiles()){
			this.recordingFile.add(new RecordingFileDTO(recFile));
		}

		for(Interpretation interp : recording.getInterpretations()){
			this.interpretation.add(new InterpretationDTO(interp));
		}
	}

	
	/**
	 * getter uuid
	 * 
	 * @return uid
	 */
	public String getRecordingId(){
		// Returns null when no recording DTO is present.
		return this.recording != null ? this.recording.getId() : null;
	}
	
	
	/**
	 * getter recording entity
	 * 
	 * @return recording entity
	 */
	public Recording getRecording(){
		// Rebuilds a new entity on each call. It has no children; use getEntireRecording to get
		// the children too.
		return (this.recording == null) ? null : this.recording.getRecording();
	}

	
	/**
	 * getter medication entities
	 * 
	 * @return medications
	 */
	public Set<Medication> getMedications(){
		// Builds a new set of new entities on each call, and returns an empty set when there is
		// none.
		Set<Medication> med = new HashSet<>();
		
		if(this.medication != null){
			for(MedicationDTO medicationDTO : this.medication){
				med.add(medicationDTO.getMedication());
			}
		}
		
		return med;
	}

	
	/**
	 * getter recordingfile entities
	 * 
	 * @return RecordingFiles
	 */
	public Set<RecordingFile> getRecordingFiles(){
		Set<RecordingFile> recfile = new HashSet<>();
		
		if(this.recordingFile != null){
			for(RecordingFileDTO recordingFileDTO : this.recordingFile){
				recfile.add(recordingFileDTO.getRecordingFile());
			}
		}
		
		return recfile;
	}

	
	/**
	 * getter interpretation entities
	 * 
	 * @return interpretations
	 */
	public Set<Interpretation> getInterpretations(){
		Set<Interpretation> interp = new HashSet<>();
		
		if(this.interpretation != null){
			for(InterpretationDTO interpretationDTO : this.interpretation){
				interp.add(interpretationDTO.getInterpretation());
			}
		}
		
		return interp;
	}

	
	/**
	 * getter recording including sets
	 * 
	 * @return recording entity
	 */
	public Recording getEntireRecording(){
		// A single rebuilt recording receives every rebuilt child through its add methods. Calling
		// getRecording separately would give an unrelated, childless object.
		Recording rec = getRecording();
		
		// With no recording DTO the result is null and the children are not rebuilt.
		if(rec != null){
			for(Medication med : this.getMedications()){
				rec.addMedication(med);
			}
			
			for(RecordingFile recFile : this.getRecordingFiles()){
				rec.addRecordingFile(recFile);
			}
			
			for(Interpretation interpr : this.getInterpretations()){
				rec.addInterpretation(interpr);
			}
		}
		
		return rec;
	}
	

	/**
	 * getter audit message
	 * @return audit message
	 */
	public AuditMessage getAuditMessage() {
		// Returns null when no audit message was set.
		return auditMessage == null ? null : auditMessage.getAuditMessage();
	}


	/**
	 * setter audit-message
	 * @param auditMessage arg
	 */
	public void setAuditMessage(AuditMessage auditMessage) {
		// A null argument is ignored and the earlier message is kept.
		if(auditMessage != null){
			this.auditMessage = new AuditMessageDTO(auditMessage);
		}
	}

	
	/**
	 * getter visit uuid
	 *
	 * @return uid
	 */
	public String getParentUid(){
		return this.parentUid;
	}

}
