/*
 * Holds the observable SAECG progress as JavaFX properties so views can bind to it. SaEcgLibrary
 * sets the master lead and polarity when its native session starts, then replaces the other values
 * from each SaEcgProgress through fillModelWithSaEcgProgress, posting both through
 * Platform.runLater. reset returns every property to its starting value: undefined lead and
 * polarity, and null for the rest.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.event.saecg.ESaMasterlead;
import ch.schiller.ecg.pdms.model.event.saecg.ESaPolarity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.annotation.Nonnull;

/**
 * Data model for current progress during acquisition and delineation of Saecg
 * beats.
 */
public class SaEcgAcquireModel {

    
    private final ObjectProperty<ESaMasterlead> masterlead = new SimpleObjectProperty<>(ESaMasterlead.Saecg_Lead_Undef);
    private final ObjectProperty<ESaPolarity> polarity = new SimpleObjectProperty<>(ESaPolarity.Saecg_Polarity_Undef);
    /**
     * The counts start as null and stay null until the first progress is filled in.
     */
    private final ObjectProperty<Integer> accepted = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> rejected = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> reference = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> average = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> deviation = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> filtered = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    /**
     * Exposed read-only, so outside code can observe the counts, but only
     * fillModelWithSaEcgProgress and reset change them.
     */
    public ReadOnlyObjectProperty<Integer> acceptedProperty() {
        return accepted;
    }

    public ReadOnlyObjectProperty<Integer> rejectedProperty() {
        return rejected;
    }

    /**
     * Unlike the counts, the sample and measurement properties can be written by any caller
     * holding the model.
     */
    public ObjectProperty<IImmutableSampleList2D> referenceProperty() {
        return reference;
    }

    public ObjectProperty<IImmutableSampleList2D> averageProperty() {
        return average;
    }

   

    /**
     * fillModelWithSaEcgProgress does not touch this; only reset and direct set calls change the
     * master lead and polarity.
     */
    public ObjectProperty<ESaMasterlead> masterleadProperty() {
        return masterlead;
    }

    public ObjectProperty<ESaPolarity> polarityProperty() {
        return polarity;
    }

    public ObjectProperty<IImmutableSampleList2D> filteredProperty() {
        return filtered;
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    public void reset() {
        masterlead.set(ESaMasterlead.Saecg_Lead_Undef);
        polarity.set(ESaPolarity.Saecg_Polarity_Undef);
        accepted.set(null);
        rejected.set(null);
        reference.set(null);
        average.set(null);
        deviation.set(null);
        filtered.set(null);
        measurements.set(null);

    }

    /**
     * Fills the data model with delineated SAECG beats
     *
     * @param result delineated measurements
     */
    void fillModelWithSaEcgProgress(@Nonnull SaEcgProgress result) {
        // Copies every progress field except master lead and polarity, overwriting earlier values
        // with whatever the progress holds, nulls included.
        this.accepted.set(result.getAccepted());
        this.rejected.set(result.getRejected());
        this.reference.set(result.getReference());
        this.average.set(result.getAverage());
        this.deviation.set(result.getDeviation());
        this.filtered.set(result.getFiltered());
        this.measurements.set(result.getMeasurements());
    }
}
