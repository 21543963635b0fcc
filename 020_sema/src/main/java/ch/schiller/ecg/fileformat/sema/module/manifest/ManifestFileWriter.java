/*
 * Serializes a Manifest as indented XML with the JAXB context it shares with the reader. The
 * manifest carries no header or metadata, so nothing is written before the XML body.
 */
package ch.schiller.ecg.fileformat.sema.module.manifest;

import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.spi.model.Manifest;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class ManifestFileWriter extends AbstractFileWriter<Manifest> {

    public ManifestFileWriter() {
        super(EFileType.MANIFEST);
    }

    // This file format cannot have any header
    @Override
    protected void writeMetaData() throws IOException {
    }

    /**
     * Binds the given stream through initialize first, because writeValue marshals to
     * this.outputStream rather than to a parameter.
     */
    public void writeManifestXML(Manifest manifest, DataOutputStream outputStream) throws IOException {
        initialize(outputStream);
        writeValue(manifest);
    }

    @Override
    public void writeValue(Manifest manifest) throws IOException {
        try {
            // The marshaller is created per call because JAXB marshallers must not be shared
            // between threads.
            Marshaller marshaller = ManifestJAXBContextSingleton.getContext().createMarshaller();

            // Formatted output adds line breaks and indentation to the XML without changing its
            // content.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(manifest, this.outputStream);
        } catch (JAXBException ex) {
            throw new IOException("Error while serializing manifest data to xml", ex);
        }
    }

}
