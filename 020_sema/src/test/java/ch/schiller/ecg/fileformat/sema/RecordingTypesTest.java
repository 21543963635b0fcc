package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static ch.schiller.ecg.fileformat.sema.SemaTestData.*;
import static org.junit.jupiter.api.Assertions.*;

class RecordingTypesTest {

    @TempDir
    Path dir;

    @Test
    void restingEcg() throws Exception {
        final RestingEcgData data = new RestingEcgData();
        data.setRecording(recording(ERecordingType.RestingECG));
        data.setAnonymous(false);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        data.setAverageSampleList(average(SamplingFrequency._500HZ));
        data.setMeasurementMap(measurements());
        final Path file = dir.resolve("ecg.restingecg");
        new SemaFileWriter().storeFile(file.toUri(), data);

        final RestingEcgData loaded = new SemaFileLoader().loadFile(file.toUri(), RestingEcgData.class);
        assertSamplesEqual(data.getRhythmSampleList(), loaded.getRhythmSampleList());
        assertSamplesEqual(data.getAverageSampleList(), loaded.getAverageSampleList());
        assertEquals(60, loaded.getMeasurementMap().get(ch.schiller.ecg.data.ENumericSignal.HR).getValue());
        assertEquals(START, loaded.getRecording().getStartTime());
        assertFalse(loaded.isAnonymous());
        assertEquals("Muster", loaded.getRecording().getVisit().getPatient().getLastname());
    }
}
