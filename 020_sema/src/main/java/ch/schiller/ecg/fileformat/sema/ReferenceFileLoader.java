package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.IReferenceFileLoader;
import ch.schiller.ecg.fileformat.spi.model.ReferenceData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Loads reference data from an XML file by JAXB unmarshalling, reading through a StAX reader with
 * DTD and external entity support turned off.
 */
public class ReferenceFileLoader implements IReferenceFileLoader {

    /**
     * Loads reference data from the given reference file path.
     *
     * @param referenceFilePath Reference XML file
     * @return Reference data read from the given reference file
     * @throws IOException Reading or unmarshalling errors
     */
    @Override
    public ReferenceData loadReferenceData(@Nonnull Path referenceFilePath) throws IOException {
        // The stream is closed by try-with-resources on every path, including when unmarshalling
        // fails.
        try (final InputStream inputStream = Files.newInputStream(referenceFilePath)) {
            final JAXBContext context = JAXBContext.newInstance(ReferenceData.class);
            final Unmarshaller unMarshaller = context.createUnmarshaller();
            // DTDs and external entities are not resolved
            final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            // Both properties must be set before the reader is created; a reader made earlier
            // keeps the factory defaults.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            return (ReferenceData) unMarshaller.unmarshal(inputFactory.createXMLStreamReader(inputStream));
        } catch (FileNotFoundException | JAXBException | XMLStreamException e) {
            // Parse and binding failures surface as IOException, so callers handle one exception
            // type; the cause keeps the detail.
            throw new IOException("Reference file not present or xml not correctly formatted", e);
        }
    }

}
