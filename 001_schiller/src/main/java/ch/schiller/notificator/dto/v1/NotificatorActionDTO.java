package ch.schiller.notificator.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This entity class represents a action with some mandatory and optinal values
 *
 */
@XmlRootElement(name = "notificatoraction")
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificatorActionDTO implements ISchillerDTO {

	public static final String SEMA_NOTIFIER_DIRECTORY = "semanotifier";
	public static final String SEMA_NOTIFIER_FILE = "semanotifier.xml";
	public static final String SEMA_NOTIFIER_LOCK_FILE = "semanotifier" + ".lck";

	/**
	 * Parses values like "20240102 153000"; withZone makes the parsed ZonedDateTime carry UTC, so
	 * the stored string is read as a UTC instant.
	 */
	private static final DateTimeFormatter EXAM_DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss")
			.withZone(ZoneOffset.UTC);

	// Elementnames
	private static final String PATIENT_ID = "patientid";
	/**
	 * The element-name constants are private, so only the getters below read these keys through
	 * this class.
	 */
	private static final String RECORDING_UUID = "recordinguuid";
	private static final String ORDER_ID = "orderid";
	private static final String EXAM_DATE_TIME = "examdatetime";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String MODE = "mode";

	// Values (values of MODE)
	public static final String MODE_HIDDEN = "hidden";

	/**
	 * Keyed by the element-name constants below; getters return null when a key was never put, so
	 * callers must handle absence.
	 */
	private final Map<String, String> values = new HashMap<>();
	private ENotificationAction action;

	public ENotificationAction getAction() {
		return action;
	}

	public void setAction(ENotificationAction action) {
		this.action = action;
	}

	/**
	 * Stores a key value pair
	 *
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value) {
		// A later put for the same key replaces the earlier value; a null value makes the key read
		// as absent.
		this.values.put(key, value);
	}

	/**
	 * Retreives the value for the given key
	 *
	 * @param key
	 * @return the value strings
	 */
	public String getValue(String key) {
		return this.values.get(key);
	}

	/**
	 * Getter for the username of the action
	 *
	 * @return the username
	 */
	public String getUsername() {
		return getValue(USER);
	}

	/**
	 * Getter for the password of the action
	 *
	 * @return the password
	 */
	public String getPassword() {
		return getValue(PASSWORD);
	}

	/**
	 * Getter for the patientId of the action
	 *
	 * @return the patientId if existing
	 */
	public String getPatientId() {
		return getValue(PATIENT_ID);
	}

	/**
	 * Getter for the recordingUuid of the action
	 *
	 * @return the recordingUuid if existing
	 */
	public String getRecordingUuid() {
		return getValue(RECORDING_UUID);
	}

	/**
	 * Getter for the orderId of the action
	 *
	 * @return the orderId if existing
	 */
	public String getOrderId() {
		return getValue(ORDER_ID);
	}

	/**
	 * Getter for the flag indicating if the action has a recording date time value
	 *
	 * @return true if an recording date time exists
	 */
	public boolean hasRecordingDateTime() {
		// Checks presence only; a malformed value still makes this true while getRecordingDateTime
		// throws.
		return getValue(EXAM_DATE_TIME) != null;
	}

	/**
	 * Getter for the recording date time of the action
	 *
	 * @return the recording date time if existing
	 */
	public ZonedDateTime getRecordingDateTime() {
		final String dateTimeValue = getValue(EXAM_DATE_TIME);
		// Throws DateTimeParseException when the stored text does not match "yyyyMMdd HHmmss".
		return dateTimeValue != null
				? ZonedDateTime.parse(dateTimeValue, EXAM_DATE_TIME_FORMAT)
				: null;
	}

	/**
	 * Getter for the mode value
	 *
	 * @return the mode string
	 */
	public String getMode() {
		return getValue(MODE);
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Same fields as equals, so equal actions hash equally; the map hash is order-independent.
		hash = 79 * hash + (this.action != null
				? this.action.hashCode()
				: 0);
		hash = 79 * hash + Objects.hashCode(this.values);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final NotificatorActionDTO other = (NotificatorActionDTO) obj;
		// Identity comparison is correct for enum constants and also treats two null actions as
		// equal.
		if (this.action != other.action) {
			return false;
		}
		if (!Objects.equals(this.values, other.values)) {
			return false;
		}
		return true;
	}
}
