/*
 * External device types keyed by a short id from 0 to 3, which is stored in the field value and
 * read through getId. fromId scans for an equal id, e.g. 3 gives BloodPressure, and otherwise
 * returns InvalidExternalDeviceType.
 */
package ch.schiller.ecg.pdms.model;

public enum EExternalDeviceType {
    InvalidExternalDeviceType((short) 0),
    Ergometer((short) 1),
    OxygenSaturation((short) 2),
    BloodPressure((short) 3);

    private final short value;

    EExternalDeviceType(int id) {
        this.value = (short)id;
    }

    public short getId() {
        return this.value;
    }
    public static EExternalDeviceType fromId(short id)
    {
        for (final EExternalDeviceType type : EExternalDeviceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return InvalidExternalDeviceType;
    }



}
