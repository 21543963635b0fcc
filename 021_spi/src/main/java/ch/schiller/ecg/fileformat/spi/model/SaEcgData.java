/*
 * Holds the data of an SA-ECG recording: master lead and polarity choices, an event list, four
 * sample lists (filtered, reference, average, deviation) and a measurement set. Getters return
 * what the setters stored. Master lead and polarity start at their undefined values, and the event
 * list and measurement set start as empty constants, so those four getters return a value before
 * any set. Only the master lead, polarity, event list and filtered setters check or convert their
 * argument.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.saecg.ESaMasterlead;
import ch.schiller.ecg.pdms.model.event.saecg.ESaPolarity;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * ECG Data specific to SA-Ecg recordings.
 */
@ParametersAreNonnullByDefault
public final class SaEcgData extends RecordingData {

    /**
     * Starts at the undefined value rather than null, so getMasterlead meets its non-null contract
     * before any set.
     */
    private ESaMasterlead masterlead = ESaMasterlead.Saecg_Lead_Undef;
    private ESaPolarity polarity = ESaPolarity.Saecg_Polarity_Undef;
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    private IImmutableSampleList2D immutableFilteredData;
    private IImmutableSampleList2D immutableReferenceData;
    private IImmutableSampleList2D immutableAverageData;
    private IImmutableSampleList2D immutableDeviationData;

    private IImmutableMeasurementSet measurementSet = MeasurementUtils.EMPTY_SET;

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.SaECG;
    }

    @Nonnull
    public ESaMasterlead getMasterlead() {
        return masterlead;
    }

    public void setMasterlead(ESaMasterlead masterlead) {
        // A null argument throws NullPointerException with this message and leaves the previous
        // value in place, because the check runs before the assignment.
        this.masterlead = Objects.requireNonNull(masterlead, "Masterlead cannot be null");
    }

    @Nonnull
    public ESaPolarity getPolarity() {
        return polarity;
    }

    public void setPolarity(ESaPolarity polarity) {
        this.polarity = Objects.requireNonNull(polarity, "Polarity cannot be null");
    }

    @Nonnull
    public IEventList getEventList() {
        return eventList;
    }

    public void setEventList(IEventList eventList) {
        // Stores the result of cloneImmutable rather than the argument, so getEventList returns
        // that result.
        this.eventList = eventList.cloneImmutable();
    }

    public IImmutableSampleList2D getFilteredSampleList() {
        return immutableFilteredData;
    }

    public void setFilteredSampleList(IImmutableSampleList2D immutableFilteredData) {
        // Unlike the reference, average and deviation setters, this stores the result of
        // cloneReadOnly instead of the passed list; a null argument fails here with
        // NullPointerException.
        this.immutableFilteredData = immutableFilteredData.cloneReadOnly();
    }

    public IImmutableSampleList2D getReferenceSampleList() {
        return immutableReferenceData;
    }

    public void setReferenceSampleList(IImmutableSampleList2D immutableReferenceData) {
        // Stored as given, so getReferenceSampleList returns the very object passed; the field is
        // null until this is called.
        this.immutableReferenceData = immutableReferenceData;
    }

    public IImmutableSampleList2D getAverageSampleList() {
        return this.immutableAverageData;
    }

    public void setAverageSampleList(IImmutableSampleList2D immutableAverageData) {
        this.immutableAverageData = immutableAverageData;
    }

    public IImmutableSampleList2D getDeviationSampleList() {
        return this.immutableDeviationData;
    }

    public void setDeviationSampleList(IImmutableSampleList2D immutableDeviationData) {
        this.immutableDeviationData = immutableDeviationData;
    }

    @Nonnull
    public IImmutableMeasurementSet getMeasurementMap() {
        return measurementSet;
    }

    public void setMeasurementMap(@Nonnull IImmutableMeasurementSet measurementMap) {
        // Stored as passed, replacing the empty set from MeasurementUtils that the field starts
        // with.
        this.measurementSet = measurementMap;
    }

}
