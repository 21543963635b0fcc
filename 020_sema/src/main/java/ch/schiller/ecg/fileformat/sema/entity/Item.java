package ch.schiller.ecg.fileformat.sema.entity;

import java.util.Arrays;
import java.util.Objects;

/**
 * A metadata item, consisting of tag, length, type and value.
 */
public final class Item {

    private final EMetaDataTag tag;
    private final short dataLength;
    private final EItemType valueType;
    private final Object value;

    /**
     * The length is taken from the tag if set, else from its type; e.g. AMPLITUDE_UNIT gets 2 from
     * SHORT, STARTTAG_WAVE_DATA_16 gets 2 from the tag.
     */
    public Item(EMetaDataTag tag, Object value) {
        this(tag, (tag.getLen() != 0 ? tag.getLen() : tag.getType().getLength()), tag.getType(), value);
    }

    public Item(EMetaDataTag tag, short dataLength, EItemType valueType, Object value) {
        this.tag = tag;
        this.dataLength = dataLength;
        this.valueType = valueType;

        this.value = value;
    }

    /**
     * Length of data (in bytes). This method returns the size of the data value. Based on the {@link EItemType} a
     * fixed value is set.
     *
     * @return length of sema metadata
     */
    public short getLen() {
        return dataLength;
    }

    public EMetaDataTag getTag() {
        return tag;
    }

    public EItemType getType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Item other = (Item) obj;
        if (this.tag != other.tag) {
            return false;
        }
        if (this.dataLength != other.dataLength) {
            return false;
        }
        if (this.valueType != other.valueType) {
            return false;
        }
        // deepEquals compares array values by content, so two items holding equal short[] values
        // are equal.
        return Objects.deepEquals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + (this.tag != null ? tag.hashCode() : 0);
        hash = 67 * hash + this.dataLength;
        hash = 67 * hash + (this.valueType != null ? valueType.hashCode() : 0);
        // Arrays hash by content here, matching deepEquals, so equal items have equal hash codes
        // when the value is an array.
        hash = 67 * hash + (this.value != null ? Arrays.deepHashCode(new Object[] {value}) : 0);
        return hash;
    }

    @Override
    public String toString() {
        String val;

        // Arrays are formatted element by element; other values, including String[], use
        // String.valueOf.
        if (value instanceof short[]) {
            val = Arrays.toString((short[]) value);
        } else if (value instanceof int[]) {
            val = Arrays.toString((int[]) value);
        } else {
            val = String.valueOf(value);
        }

        return "Item{" + "tag=" + tag + ", len=" + dataLength + ", type=" + valueType + ", value=" + val + '}';
    }
}
