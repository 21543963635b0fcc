package ch.schiller.ecg.fileformat.spi.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds the fields directly, through FIELD access, and not through getters. The root element
 * is named semareference.
 */
@XmlRootElement(name = "semareference")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReferenceData {

    /**
     * Path to executable.
     */
    private String executable;

    /**
     * Arguments for executable.
     */
    @XmlElement(name = "arg")
    private List<String> args;

    /**
     * Create empty instance.
     */
    public ReferenceData() {
        // JAXB needs the no-argument constructor. Starting with an empty list keeps getArgs
        // non-null when no arg elements are read.
        this.args = new ArrayList<>();
    }

    /**
     * Create new instance.
     *
     * @param executable Path to executable.
     * @param args       Collection of arguments.
     */
    public ReferenceData(String executable, List<String> args) {
        this.executable = executable;
        // Defensive copy. A null list throws.
        this.args = new ArrayList<>(args);
    }

    /**
     * Get the path to executable.
     *
     * @return The path to executable.
     */
    public String getExecutable() {
        return executable;
    }

    /**
     * Get the arguments for executable.
     *
     * @return The arguments for executable.
     */
    public List<String> getArgs() {
        // Returns the live internal list, so changes by the caller change this instance.
        return args;
    }
}
