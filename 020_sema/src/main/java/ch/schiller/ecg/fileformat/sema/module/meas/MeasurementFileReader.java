/*
 * Reads a measurement entry. Metadata items go into tagMap up to the STARTTAG_MEAS_DATA item. Each
 * following record is a MEASUREMENT tag, a length that must be 9, a COMPLEX type byte, a signal
 * group, a signal id, an int value and an exponent byte, which together become a Measurement. Any
 * deviation in tag, length or type raises FileFormatException.
 */
package ch.schiller.ecg.fileformat.sema.module.meas;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.SignalFactory;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.sema.entity.EItemType;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.IOException;
import java.nio.file.Path;

public class MeasurementFileReader extends AbstractFileReader<Measurement> {

    public MeasurementFileReader(Path entryName) {
        super(EFileType.MEAS, entryName);
    }

    @Override
    protected final void readMetaData() throws IOException {
        Item item = readItem();
        while (item != null) {
            tagMap.add(item);
            if (item.getTag() == EMetaDataTag.STARTTAG_MEAS_DATA) {
                break;
            }
            item = readItem();
        }
    }

    @Override
    public Measurement readValue() throws IOException {
        // Zero available bytes means no more records, and null is returned.
        if (inputStream.available() <= 0) {
            return null;
        } else {
            return readMeasurement();
        }
    }

    private Measurement readMeasurement() throws IOException {
        EMetaDataTag metaTag = EMetaDataTag.fromId(readShort());
        if (metaTag != EMetaDataTag.MEASUREMENT) {
            throw new FileFormatException("Expected " + EMetaDataTag.MEASUREMENT + " item but got " + metaTag);
        }

        short dataLength = readShort();
        // 9 matches the writer's payload: group short 2 + signal short 2 + value int 4 + exponent
        // byte 1. The type byte is not counted.
        if (dataLength != 9) {
            throw new FileFormatException("Invalid measurement length: " + dataLength);
        }

        EItemType itemType = EItemType.fromId(readByte());
        if (itemType != EItemType.COMPLEX) {
            throw new FileFormatException("Invalid measurement object type: " + itemType);
        }

        ISignal signalGroup = readSignal();
        // Unknown signal ids do not fail; they resolve to an unknown signal.
        ISignal signal = SignalFactory.getInstance().lookupSignalOrUnknown(readShort());
        int value = readInt();
        EResolution factor = EResolution.fromExponent(readByte());
        // A missing group selects the Measurement constructor that has no group.
        if (signalGroup == null) {
            return new Measurement(signal, factor, value);
        }
        return new Measurement(signal, signalGroup, factor, value);
    }

    @Override
    protected Object readComplex(EMetaDataTag tag, short dataLength) throws IOException {
        // The start tag carries only a header, so no payload bytes are read for it and its item
        // value is null.
        if (tag == EMetaDataTag.STARTTAG_MEAS_DATA) {
            return null;
        } else {
            return super.readComplex(tag, dataLength);
        }
    }

}
