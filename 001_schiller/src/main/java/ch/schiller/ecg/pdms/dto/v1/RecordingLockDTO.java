/*
 * Copies a RecordingLock to and from a form JAXB can bind, storing the lock's boolean valid flag
 * as a byte and copying the user, device id and timestamp unchanged.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.RecordingLock;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * RecordingLock entity
 */
@XmlRootElement(name = "recordinglock")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordingLockDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds 1 for a valid lock and 0 otherwise when built from an entity. XML input may hold any
	 * byte value.
	 */
	private byte valid;
	private String user;
	private String deviceId;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime timestamp;
	
	
	/**
	 * default constructor
	 */
	public RecordingLockDTO(){
	}

	
	/**
	 * constructor
	 * 
	 * @param recordingLock entity
	 */
	public RecordingLockDTO(RecordingLock recordingLock){
		// true becomes 1 and false becomes 0.
		this.valid = recordingLock.isValid() ? (byte) 1 : (byte) 0;
		this.user = recordingLock.getUser();
		this.deviceId = recordingLock.getDeviceId();
		this.timestamp = recordingLock.getTimestamp();
	}
	
	
	/**
	 * getter recordingLock entity
	 * 
	 * @return recordingLock
	 */
	public RecordingLock getRecordingLock(){
		// Each call returns a new lock entity.
		RecordingLock recordingLock = new RecordingLock();
		
		// Any positive byte counts as valid. 0 and negative values such as -1 read as not valid.
		recordingLock.setValid(this.valid > 0);
		recordingLock.setUser(this.user);
		recordingLock.setDeviceId(this.deviceId);
		recordingLock.setTimestamp(this.timestamp);
		
		return recordingLock;
	}
}
