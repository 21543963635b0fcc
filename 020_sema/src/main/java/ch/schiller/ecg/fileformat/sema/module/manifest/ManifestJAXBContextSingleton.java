/*
 * Builds one JAXBContext for Manifest when the class loads and hands it to the manifest reader and
 * writer. Creating a context is costly, and contexts are thread-safe.
 */
package ch.schiller.ecg.fileformat.sema.module.manifest;

import ch.schiller.ecg.fileformat.spi.model.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.LoggerFactory;

final class ManifestJAXBContextSingleton {

    private final static JAXBContext JAXB_CONTEXT;

    static {
        // Starting at null lets the final field be assigned exactly once on both the success and
        // the failure path.
        JAXBContext context = null;
        try {
            context = JAXBContext.newInstance(Manifest.class);
        } catch (JAXBException ex) {
            // On failure the error is only logged, so getContext returns null from then on.
            LoggerFactory.getLogger(ManifestJAXBContextSingleton.class).error("Error while initializing JAXB context", ex);
        }
        JAXB_CONTEXT = context;
    }

    private ManifestJAXBContextSingleton() {
    }

    static JAXBContext getContext() {
        return JAXB_CONTEXT;
    }
}
