package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.ISignal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a hint to the signal quality. The hint contains which type of hint that was recognized
 * and what the severity of the issue is.
 */
public final class QualityHint {

    private final ESeverity severity;
    private final EQualityHint hintType;
    private final List<ISignal> leads;
    private final List<EElectrodePosition> electrodes;

    /**
     * This constructor constructs a quality hint.
     *
     * @param severity  Severity of the hint.
     * @param hintType  Type of the hint.
     * @param leads     Leads that are affected.
     * @param electrodes Electrodes that are affected.
     */
    public QualityHint(ESeverity severity, EQualityHint hintType, List<ISignal> leads, List<EElectrodePosition> electrodes) {
        this.severity = severity;
        this.hintType = hintType;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // affect this hint.
        this.leads = Collections.unmodifiableList(new ArrayList<>(leads));
        // Sort the electrode list
        List<EElectrodePosition> sortedElectrodes = new ArrayList<>(electrodes);
        // Sorting by enum ordinal makes the order of the electrodes irrelevant, so equals treats
        // hints with the same electrode set as equal.
        sortedElectrodes.sort((e1, e2) -> Integer.compare(e1.ordinal(), e2.ordinal()));
        this.electrodes = Collections.unmodifiableList(sortedElectrodes);
    }

    /**
     * This method creates a comparator, which sorts a list of quality hints based on their severity.
     *
     * @return Quality hint comparator.
     */
    public static Comparator<QualityHint> createImportanceComparator() {
        return new ImportanceComparator();
    }

    public ESeverity getSeverity() {
        return severity;
    }

    public EQualityHint getHintType() {
        return hintType;
    }

    public List<ISignal> getLeads() {
        return leads;
    }

    public List<EElectrodePosition> getElectrodes() {
        return electrodes;
    }

    /**
     * The hash leaves out electrodes, which equals does compare. That is still consistent with
     * equals, since hints that differ only in electrodes just share a hash.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 83 * hash + Objects.hashCode(this.severity);
        hash = 83 * hash + Objects.hashCode(this.hintType);
        hash = 83 * hash + Objects.hashCode(this.leads);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final QualityHint other = (QualityHint) obj;
        if (this.severity != other.severity) {
            return false;
        }
        if (this.hintType != other.hintType) {
            return false;
        }
        if (!Objects.equals(this.leads, other.leads)) {
            return false;
        }
        if (!Objects.equals(this.electrodes, other.electrodes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "QualityHint{" + "severity=" + severity + ", hintType=" + hintType + ", leads=" + leads + ", electrodes=" + electrodes + '}';
    }


    /**
     * This class implements the comparator that sort the quality hints based on their severity.
     */
    private static final class ImportanceComparator implements Comparator<QualityHint>, Serializable {

        @Override
        public int compare(QualityHint hint1, QualityHint hint2) {
            // Order is by severity declaration order, then hint type, then the number of affected
            // leads. Hints that tie on all three compare as 0 even if their leads differ.
            int result = hint1.severity.compareTo(hint2.severity);
            if (result == 0) {
                result = hint1.hintType.compareTo(hint2.hintType);
                if (result == 0) {
                    result = Integer.compare(hint1.getLeads().size(), hint2.getLeads().size());
                }
            }
            return result;
        }

    }


}
