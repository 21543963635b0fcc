/*
 * Reads a manifest entry by unmarshalling the whole input stream as XML into a Manifest through
 * the shared JAXB context. There is no header to parse, so readValue takes the stream in one step.
 */
package ch.schiller.ecg.fileformat.sema.module.manifest;

import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.spi.model.Manifest;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public final class ManifestFileReader extends AbstractFileReader<Manifest> {

    public ManifestFileReader(Path entryName) {
        super(EFileType.MANIFEST, entryName);
    }

    // There is no clearly defined header
    @Override
    protected void readHeader() {
    }

    @Override
    public Manifest readValue() throws IOException {
        try {
            // A new Unmarshaller is made per call because JAXB unmarshallers are not thread-safe,
            // while the context is shared.
            Unmarshaller unmarshaller = ManifestJAXBContextSingleton.getContext().createUnmarshaller();
            return (Manifest)unmarshaller.unmarshal(inputStream);
        } catch (JAXBException ex) {
            // Wrapping JAXBException lets callers handle a single IOException type for both I/O
            // and XML errors.
            throw new IOException("Error while deserializing manifest data from xml", ex);
        }
    }

}
