/*
 * Writes a marker entry. The constructor puts the sampling time and its resolution exponent into
 * tagMap as two short items. writeStartTag marks where the data begins, and then writeValue or
 * writeAll emits pairs of ints (sample index, marker value).
 */
package ch.schiller.ecg.fileformat.sema.module.marker;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.IOException;

public final class MarkerFileWriter extends AbstractFileWriter<Marker> {

    public MarkerFileWriter(SignalMetaData2D metaData) {
        super(EFileType.MARKER);

        long sampleTimeNano = metaData.getSamplingFrequency().getSampleDuration().toNanos();
        // The sample duration is expressed in the resolution that getLowestResolutionWithoutLoss
        // picks for it, and that exponent is stored next to the value.
        EResolution storeResolution = EResolution.NANO.getLowestResolutionWithoutLoss(sampleTimeNano);
        int samplingTimeValue = (int) EResolution.NANO.convertToResolution(storeResolution, sampleTimeNano);

        // The value must fit the short it is stored in, so anything above 32767 is rejected
        // instead of being truncated.
        if (samplingTimeValue > Short.MAX_VALUE) {
            throw new FileFormatException("Sampling time value too big: " + metaData.getSamplingFrequency());
        }

        tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME, (short) samplingTimeValue));
        tagMap.add(new Item(EMetaDataTag.SAMPLING_TIME_EXPONENT, (short) storeResolution.orderOfMagnitude()));
    }

    @Override
    public void writeStartTag() throws IOException {
        // The start tag carries no payload, only its item header.
        writeItem(new Item(EMetaDataTag.STARTTAG_MARKER_DATA_32, null));
    }

    @Override
    public void writeValue(Marker value) throws IOException {
        writeInt(value.getSampleIndex());
        writeInt(value.getMarkerValue());
    }

    public void writeAll(ISampleList2D sampleList2D) throws IOException {
        // Every sample is visited, but only non-zero markers are written. A list with no markers
        // yields a data section with no pairs.
        for (int sampleIdx = 0; sampleIdx < sampleList2D.getSampleCount(); ++sampleIdx) {
            int marker = sampleList2D.getMarkerValue(sampleIdx);

            if (marker != 0) {
                writeInt(sampleIdx);
                writeInt(marker);
            }
        }
    }

}
