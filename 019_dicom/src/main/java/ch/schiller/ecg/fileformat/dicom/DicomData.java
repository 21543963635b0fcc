package ch.schiller.ecg.fileformat.dicom;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;

/**
 * The DICOM data sets built for one recording. A new instance holds one data set, its root; the
 * modules fill the root, and {@link #addRoot()} adds a further data set to the same list.
 */
public class DicomData {

    private final List<DicomObject> roots;

    private final DicomObject root;

    public DicomData() {
        this(new ArrayList<>());
    }

    /**
     * Private so that a shared list only comes from addRoot.
     */
    private DicomData(List<DicomObject> roots) {
        this.roots = roots;
        this.root = new BasicDicomObject();
        // The new root is appended at once, so getRoots lists it even while it is still empty.
        roots.add(this.root);
    }

    /**
     * @return the data set this instance fills
     */
    public DicomObject getRoot() {
        return root;
    }

    /**
     * @return all data sets, in the order they were added; the list itself, not a copy
     */
    public List<DicomObject> getRoots() {
        return roots;
    }

    /**
     * Adds a new empty data set.
     *
     * @return a DicomData whose root is the new data set, sharing this instance's list of data sets
     */
    public DicomData addRoot() {
        // Both instances share one list: a root added through either is seen by both, in creation
        // order.
        return new DicomData(roots);
    }
}
