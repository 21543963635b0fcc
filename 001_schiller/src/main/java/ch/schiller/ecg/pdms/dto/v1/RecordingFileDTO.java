package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * RecordingFile entity
 */
@XmlRootElement(name = "recordingFile")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingFileDTO implements ISchillerDTO {

	/**
	 * Transfer form of a recording file, with its parent recording optionally embedded when
	 * storeParents is set.
	 */
	private static final long serialVersionUID = 1L;
	
	// uuid of the recordingfile and the parent recording
	private String uid;
	private String parentUid;
	
	// information regarding the stored file
	private String filename;
	private String filehash;
	private long filesize;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime lastModified;
	private EFileFormat filetype;
	
	private String description;
	
	private AuditMessageDTO auditMessage;
	
	private RecordingDTO recording;
	
	
	/**
	 * default constructor
	 */
	public RecordingFileDTO(){
	}

	
	/**
	 * constructor
	 * 
	 * @param recordingFile entity
	 */
	public RecordingFileDTO(RecordingFile recordingFile){
		this(recordingFile, false);
	}

	
	/**
	 * constructor
	 * 
	 * @param recordingFile entity
	 * @param storeParents true if the parent entities (recording, visit, patient) has to be stored
	 */
	public RecordingFileDTO(RecordingFile recordingFile, boolean storeParents){
		// The file must not be null; a file without a recording leaves parentUid null.
		this.uid = recordingFile.getId();
		if(recordingFile.getRecording() != null){
			this.parentUid = recordingFile.getRecording().getId();
		}
		
		this.filename = recordingFile.getFilename();
		this.filehash = recordingFile.getFilehash();
		this.filesize = recordingFile.getFilesize();
		this.lastModified = recordingFile.getLastModified();
		this.filetype = recordingFile.getFiletype();

		this.description = recordingFile.getDescription();
		
		// Passing storeParents on makes the recording DTO also embed its visit, so one flag copies
		// the whole parent chain.
		if(storeParents){
			this.recording = new RecordingDTO(recordingFile.getRecording(), storeParents);
		}
	}


	/**
	 * getter recording
	 * @return recording
	 */
	public RecordingDTO getRecording() {
		return recording;
	}


	/**
	 * setter recording
	 * @param recording
	 */
	public void setRecording(RecordingDTO recording) {
		this.recording = recording;
	}
	
	
	/**
	 * getter
	 * 
	 * @return recordingFile entity
	 */
	public RecordingFile getRecordingFile(){
		RecordingFile recordingFile = new RecordingFile();
		
		if(uid != null){
			recordingFile.setId(uid);
		}
		
		recordingFile.setFilename(this.filename);
		recordingFile.setFilehash(this.filehash);
		recordingFile.setFilesize(this.filesize);
		// A null lastModified is not written, so the entity keeps its own default for it.
		if(this.lastModified != null){
			recordingFile.setLastModified(this.lastModified);
		}
		recordingFile.setFiletype(this.filetype);
		
		recordingFile.setDescription(this.description);

		// Only an embedded recording links the file to a parent; a fresh parent entity is built on
		// each call.
		if(this.recording != null){
			Recording parentRecording = this.getRecording().getRecording();
			parentRecording.addRecordingFile(recordingFile);
		}
		
		return recordingFile;
	}

	
	/**
	 * getter uuid
	 * 
	 * @return uid
	 */
	public String getId(){
		return this.uid;
	}
	
	
	/**
	 * getter recording uuid
	 * 
	 * @return uid
	 */
	public String getParentUid(){
		return this.parentUid;
	}

	
	/**
	 * getter audit message
	 * @return audit message
	 */
	public AuditMessage getAuditMessage() {
		return auditMessage == null ? null : auditMessage.getAuditMessage();
	}


	/**
	 * setter audit-message
	 * @param auditMessage arg
	 */
	public void setAuditMessage(AuditMessage auditMessage) {
		// A null argument is ignored and leaves any earlier audit message in place.
		if(auditMessage != null){
			this.auditMessage = new AuditMessageDTO(auditMessage);
		}
	}
}
