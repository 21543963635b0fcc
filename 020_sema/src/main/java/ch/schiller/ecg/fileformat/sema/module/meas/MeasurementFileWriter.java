/*
 * Writes a measurement entry: the STARTTAG_MEAS_DATA header, then one record per measurement with
 * the MEASUREMENT header, the signal group and signal as shorts, the int value and the exponent
 * byte. The field order must match MeasurementFileReader.readMeasurement, which checks the header
 * for length 9 and COMPLEX type.
 */
package ch.schiller.ecg.fileformat.sema.module.meas;

import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;

import java.io.IOException;

public class MeasurementFileWriter extends AbstractFileWriter<Measurement> {

    public MeasurementFileWriter() {
        super(EFileType.MEAS);
    }

    @Override
    public final void writeStartTag() throws IOException {
        writeItem(new Item(EMetaDataTag.STARTTAG_MEAS_DATA, null));
    }

    @Override
    public void writeValue(Measurement value) throws IOException {
        writeMeasurement(value);
    }

    @Override
    protected void writeComplex(EMetaDataTag tag, Object value) throws IOException {
        if (tag == EMetaDataTag.STARTTAG_MEAS_DATA) {
            // A payload here would shift every following record for the reader, which reads no
            // data for this tag.
            writeHeader(tag); // Yes - we need to write for the start tag only the header (no data)
        } else {
            super.writeComplex(tag, value);
        }
    }

    private void writeMeasurement(Measurement measurement) throws IOException {
        // Group and signal come before value and factor, the order in which the reader consumes
        // them.
        writeHeader(EMetaDataTag.MEASUREMENT);
        writeSignalAsShort(measurement.getSignalGroup());
        writeSignalAsShort(measurement.getSignal());
        writeInt(measurement.getValue());
        writeByte(measurement.getFactor().orderOfMagnitude());
    }
}
