/*
 * JAXB binds the fields of this class directly to a manifest XML root element that holds an
 * integer version and a source string. JAXB needs the no-argument constructor to unmarshal it.
 */
package ch.schiller.ecg.fileformat.spi.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "manifest")
@XmlAccessorType(XmlAccessType.FIELD)
public class Manifest {
    private int version;
    private String source;

    public Manifest() {
    }

    public Manifest(final int version) {
        this.version = version;
    }

    public Manifest(final int version, final String source) {
        this.version = version;
        this.source = source;
    }

    public int getVersion() {
        return this.version;
    }

    public String getSource() {
        return this.source;
    }
}
