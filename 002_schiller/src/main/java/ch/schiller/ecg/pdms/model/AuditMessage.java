/*
 * An audit log entry that records which device and user acted on which object, with an operation
 * label, old and new values, a level and a message text. The no-argument constructor gives each
 * entry a random UUID id and the current UTC time. The full constructor calls it first, then takes
 * the operation label and message text from one EAuditMessage constant. equals and hashCode look
 * at the id alone, equalsFull compares every field, and clone makes a field-by-field copy that
 * keeps the same id.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public class AuditMessage implements IUnique, ICloneable<AuditMessage> {
    private String id;
    private ZonedDateTime logTime;
    private String deviceId;
    private String userId;
    private String objectId;
    private String objectType;
    private String objectOperation;
    private String oldValue;
    private String newValue;
    /**
     * Defaults to INFO, so an entry built with the no-argument constructor reports INFO until
     * setMessageLevel is called. The full constructor overwrites it, even with null.
     */
    private EMessageLevel messageLevel = EMessageLevel.INFO;
    private String message;

    public AuditMessage() {
        // Each new entry gets its own random id, so two separately built entries are never equal
        // under equals unless setId copies an id across.
        id = UUID.randomUUID().toString();
        // The creation time is taken in UTC, which matches what setLogTime stores.
        logTime = ZonedDateTime.now(ZoneOffset.UTC);
    }

    /**
     * Constructor for an auditlog message entry
     *
     * @param deviceId     id of the device the app is running on
     * @param userId       id of the logged in user
     * @param objectId     the unique id of the object
     * @param objectType   the type of the object changed
     * @param oldValue     old values, each comma separated
     * @param newValue     changed values, each comma separated
     * @param messageLevel importance level of message
     * @param message      predefined message
     */
    public AuditMessage(final String deviceId, final String userId,
                        final String objectId, final String objectType,
                        final String oldValue, final String newValue,
                        final EMessageLevel messageLevel, final EAuditMessage message) {
        // this() must run first so that id and logTime are filled before the remaining fields are
        // copied.
        this();
        this.deviceId = deviceId;
        this.userId = userId;
        this.messageLevel = messageLevel;
        // message must not be null, because getMessage is called on it and a null constant throws
        // NullPointerException.
        this.message = message.getMessage();

        this.objectId = objectId;
        this.objectType = objectType;
        // The operation comes from the same constant as the message text, so the two always belong
        // together. EAuditMessage.fromOperation can map this label back to the constant.
        this.objectOperation = message.getOperation();
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ZonedDateTime getLogTime() {
        return logTime;
    }

    public void setLogTime(ZonedDateTime logTime) {
        // Keeps the instant but moves it to UTC, e.g. 10:00 at +02:00 is stored as 08:00Z. Null is
        // stored as null. This matters for equalsFull, because ZonedDateTime.equals also compares
        // the zone.
        this.logTime = logTime != null ? logTime.withZoneSameInstant(ZoneOffset.UTC) : null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectOperation() {
        return objectOperation;
    }

    public void setObjectOperation(String objectOperation) {
        this.objectOperation = objectOperation;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    /**
     * Joins the values with commas and no spaces, e.g. ("a", "b", "c") becomes "a,b,c" and an
     * empty argument list becomes "". Commas inside a value are not escaped.
     */
    public void setOldValue(String... oldValue) {
        setOldValue(String.join(",", Arrays.asList(oldValue)));
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    /**
     * Uses the same comma joining as the varargs setOldValue.
     */
    public void setNewValue(String... newValue) {
        setNewValue(String.join(",", Arrays.asList(newValue)));
    }

    public EMessageLevel getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(EMessageLevel messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AuditMessage other = (AuditMessage) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the id, to stay consistent with equals. A null id hashes to 0, giving 53 * 5 +
        // 0 = 265.
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Starts with equals, which returns false for null and checks the id, and then compares each
     * remaining field in turn. The first difference returns false.
     */
    public boolean equalsFull(AuditMessage other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.getLogTime(), other.getLogTime())) {
            return false;
        }
        if (!Objects.equals(this.deviceId, other.deviceId)) {
            return false;
        }
        if (!Objects.equals(this.userId, other.userId)) {
            return false;
        }
        if (!Objects.equals(this.objectId, other.objectId)) {
            return false;
        }
        if (!Objects.equals(this.objectType, other.objectType)) {
            return false;
        }
        if (!Objects.equals(this.objectOperation, other.objectOperation)) {
            return false;
        }
        if (!Objects.equals(this.oldValue, other.oldValue)) {
            return false;
        }
        if (!Objects.equals(this.newValue, other.newValue)) {
            return false;
        }
        // Enum constants are singletons, so comparing references is enough here.
        if (this.messageLevel != other.messageLevel) {
            return false;
        }
        if (!Objects.equals(this.message, other.message)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AuditMessage{"
                + "id=" + id
                + ", logTime=" + logTime
                + ", deviceId=" + deviceId
                + ", userId=" + userId
                + ", objectId=" + objectId
                + ", objectType=" + objectType
                + ", objectOperation=" + objectOperation
                + ", oldValue=" + oldValue
                + ", newValue=" + newValue
                + ", messageLevel=" + messageLevel
                + ", message=" + message
                + '}';
    }

    @Override
    public AuditMessage clone() {
        try {
            // Object.clone copies each field reference. All fields are Strings, a ZonedDateTime or
            // an enum constant, so a setter on the clone replaces its own reference and leaves the
            // original unchanged. The clone keeps the id, so original.equals(clone) is true.
            return (AuditMessage) super.clone();
        } catch (CloneNotSupportedException ex) {
            // this should never happen
            throw new UnsupportedOperationException(ex);
        }
    }

}
