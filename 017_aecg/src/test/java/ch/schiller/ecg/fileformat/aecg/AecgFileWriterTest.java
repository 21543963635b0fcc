/*
 * Tests AecgFileWriter end to end. Each case builds recording data from the shared SemaTestData
 * fixtures, writes a file into a JUnit temporary directory, parses it back with a namespace-aware
 * DOM parser and checks elements in the HL7 v3 namespace. The helpers first and coded find
 * elements by local name and by code attribute, so the checks do not depend on element order or
 * nesting depth. The cases cover a full resting ECG, clinical trial information, and the recording
 * types and delta files the writer refuses.
 */
package ch.schiller.ecg.fileformat.aecg;

import ch.schiller.cro.model.ClinicalTrial;
import ch.schiller.cro.model.ClinicalTrialSite;
import ch.schiller.cro.model.ClinicalTrialSponsor;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.aecg.entity.ClinicalResearchInfo;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.TextBlockDocument;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static ch.schiller.ecg.fileformat.sema.SemaTestData.*;
import static org.junit.jupiter.api.Assertions.*;

class AecgFileWriterTest {

    /**
     * Every lookup uses this namespace, so an element with the right local name in any other
     * namespace is not found.
     */
    private static final String HL7 = "urn:hl7-org:v3";

    @TempDir
    Path dir;

    private static Document parse(Path file) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the DOM carries no namespace URIs, and
        // getElementsByTagNameNS and getLocalName would match nothing.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file.toFile());
    }

    /**
     * Returns the first descendant at any depth, in document order, not only a direct child. If
     * there is none, item(0) gives null, so a missing element shows up as a NullPointerException
     * in the caller.
     */
    private static Element first(Element parent, String element) {
        return (Element) parent.getElementsByTagNameNS(HL7, element).item(0);
    }

    private static Element first(Document document, String element) {
        return first(document.getDocumentElement(), element);
    }

    /** The element that holds a code element of the given code, such as a sequence or an annotation. */
    private static Element coded(Document document, String code) {
        // Scans every code element in document order and returns the parent of the first one whose
        // code attribute matches. fail throws, so its return value only satisfies the compiler.
        final NodeList codes = document.getElementsByTagNameNS(HL7, "code");
        for (int i = 0; i < codes.getLength(); i++) {
            if (code.equals(((Element) codes.item(i)).getAttribute("code"))) {
                return (Element) codes.item(i).getParentNode();
            }
        }
        return fail("no " + code);
    }

    /**
     * Builds a resting ECG recording with one interpretation, dated at START, whose text is Sinus
     * rhythm. No validation is set on it, which the storeFile call with true below relies on.
     */
    private static Recording interpretedRecording() {
        final Recording recording = recording(ERecordingType.RestingECG);
        final Interpretation interpretation = new Interpretation();
        final TextBlockDocument text = new TextBlockDocument();
        text.setText("Sinus rhythm");
        interpretation.setDocument(text);
        interpretation.setDescribedDateTime(START);
        recording.addInterpretation(interpretation);
        return recording;
    }

    /**
     * Stores a 12-lead resting ECG with rhythm, average beat and measurements, and checks the
     * header, patient, waveform, measurement and interpretation content of the file.
     */
    @Test
    void restingEcgAsAnnotatedEcg() throws Exception {
        final RestingEcgData data = new RestingEcgData();
        data.setRecording(interpretedRecording());
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        data.setAverageSampleList(average(SamplingFrequency._500HZ));
        data.setMeasurementMap(measurements());
        final AecgFileWriter writer = new AecgFileWriter();
        final String name = writer.buildFileName(data);
        // Two calls on the same data must give different names, so the name is not a pure function
        // of the recording.
        assertNotEquals(name, writer.buildFileName(data));
        final Path file = dir.resolve(name);
        writer.storeFile(file.toUri(), data);

        final Document document = parse(file);
        assertEquals(HL7, document.getDocumentElement().getNamespaceURI());
        assertEquals("AnnotatedECG", document.getDocumentElement().getLocalName());
        // The expected value is the recording start written as fourteen digits, year through
        // second.
        assertEquals("20260304101500", first(first(document, "effectiveTime"), "low").getAttribute("value"));
        assertEquals("Muster", first(document, "family").getTextContent());
        assertEquals("19700506", first(document, "birthTime").getAttribute("value"));

        // the first lead II sequence is the rhythm's, value for value in microvolt
        final Element leadII = first(coded(document, "MDC_ECG_LEAD_II"), "value");
        // xsi:type is read with the XML Schema instance namespace, because that attribute is not
        // in the HL7 namespace.
        assertEquals("SLIST_PQ", leadII.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type"));
        assertEquals("uV", first(leadII, "scale").getAttribute("unit"));
        // The digits are separated by whitespace. trim removes leading space that would otherwise
        // give an empty first token.
        final String[] digits = first(leadII, "digits").getTextContent().trim().split("\\s+");
        final IImmutableSampleList2D rhythm = data.getRhythmSampleList();
        final int signal = rhythm.getMetaData().getSignalIdx(EECGSignal.ECG_II);
        // The count must equal the rhythm's sample count, and each digit must equal the raw
        // integer sample of lead II in the same position. Samples therefore may not be dropped,
        // resampled or rescaled.
        assertEquals(rhythm.getSampleCount(), digits.length);
        for (int i = 0; i < digits.length; i++) {
            assertEquals(rhythm.getValue(i, signal), Integer.parseInt(digits[i]));
        }
        // 2.0 is the sample spacing at 500 Hz, 1000 / 500 = 2, in milliseconds.
        assertEquals("2.0", first(first(coded(document, "TIME_ABSOLUTE"), "value"), "increment").getAttribute("value"));

        final Element heartRate = first(coded(document, "MDC_ECG_HEART_RATE"), "value");
        assertEquals("60", heartRate.getAttribute("value"));
        assertEquals("/min", heartRate.getAttribute("unit"));
        assertEquals("Sinus rhythm", first(coded(document, "MDC_ECG_INTERPRETATION"), "value").getTextContent());
        // Setting the average beat on the data is expected to produce a derivedSeries element.
        assertNotNull(first(document, "derivedSeries"));

        // the recording overload writes the same document
        final Path second = dir.resolve("second.xml");
        // This overload takes the parts separately. With the final false the interpretation is
        // written even though it is not validated.
        writer.storeFile(second.toUri(), data.getRecording(), data.getRhythmSampleList(), data.getAverageSampleList(), data.getMeasurementMap(), false);
        assertEquals("Sinus rhythm", first(coded(parse(second), "MDC_ECG_INTERPRETATION"), "value").getTextContent());
        // only a validated interpretation, if so asked
        writer.storeFile(second.toUri(), data.getRecording(), data.getRhythmSampleList(), data.getAverageSampleList(), data.getMeasurementMap(), true);
        final NodeList codes = parse(second).getElementsByTagNameNS(HL7, "code");
        for (int i = 0; i < codes.getLength(); i++) {
            assertNotEquals("MDC_ECG_INTERPRETATION", ((Element) codes.item(i)).getAttribute("code"));
        }
    }

    /**
     * Each trial, site, sponsor and recording value set below is checked in the element the writer
     * must put it in.
     */
    @Test
    void clinicalResearchInformation() throws Exception {
        final ClinicalTrialSponsor sponsor = new ClinicalTrialSponsor();
        sponsor.setName("Pharma AG");
        final ClinicalTrial trial = new ClinicalTrial();
        trial.setOID("1.2.3.4");
        trial.setTrialId("T-1");
        trial.setTitle("Heart study");
        trial.setSponsor(sponsor);
        final ClinicalTrialSite site = new ClinicalTrialSite();
        site.setOID("1.2.3.5");
        site.setSiteId("S-7");
        site.setName("City hospital");
        final ClinicalResearchInfo info = new ClinicalResearchInfo();
        info.setTrial(trial);
        info.setSite(site);
        info.setReceivedDateTime(START.plusHours(2));
        final Recording recording = interpretedRecording();
        recording.setVisitCode("V2");
        recording.setRandomizationId("R-42");

        final Path file = dir.resolve("trial.xml");
        // The extra ClinicalResearchInfo argument is what makes the writer add the trial, site,
        // sponsor, timepoint and received-time elements.
        new AecgFileWriter().storeFile(file.toUri(), recording, ecg(SamplingFrequency._500HZ, 10), average(SamplingFrequency._500HZ),
                measurements(), false, info);

        final Document document = parse(file);
        assertEquals("V2", first(first(document, "timepointEvent"), "code").getAttribute("code"));
        assertEquals("Heart study", first(document, "title").getTextContent());
        assertEquals("T-1", first(first(document, "clinicalTrial"), "id").getAttribute("extension"));
        assertEquals("Pharma AG", first(first(document, "sponsorOrganization"), "name").getTextContent());
        assertEquals("S-7", first(first(document, "trialSite"), "id").getAttribute("extension"));
        assertEquals("City hospital", first(first(document, "trialSite"), "name").getTextContent());
        assertEquals("R-42", first(first(document, "treatmentGroupAssignment"), "code").getAttribute("code"));
        assertEquals("20260304121500", first(first(coded(document, "CRO_RECEIVED_DATETIME"), "value"), "center").getAttribute("value"));
    }

    /**
     * The writer must refuse resting rhythm data and any delta file by throwing
     * UnsupportedOperationException. It must also be the writer that RecordingFileHelper returns
     * for AECG and a resting ECG.
     */
    @Test
    void onlyRestingEcgsAndNoDeltaFiles() throws Exception {
        final AecgFileWriter writer = new AecgFileWriter();
        final RestingRhythmEcgData rhythm = new RestingRhythmEcgData();
        assertFalse(writer.isRecordingTypeSupported(ERecordingType.RestingRhythm));
        assertThrows(UnsupportedOperationException.class, () -> writer.storeFile(dir.resolve("x.xml").toUri(), rhythm));
        assertThrows(UnsupportedOperationException.class, () -> writer.storeDeltaFile(dir.resolve("x.xml").toUri(), dir.resolve("y.xml").toUri(), new RestingEcgData()));
        assertInstanceOf(AecgFileWriter.class, RecordingFileHelper.lookupFileWriter(EFileFormat.AECG, ERecordingType.RestingECG));
    }
}
