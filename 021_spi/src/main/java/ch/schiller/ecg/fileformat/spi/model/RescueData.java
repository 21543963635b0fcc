package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Representation of a rescue recording.
 */
@ParametersAreNonnullByDefault
public final class RescueData extends RecordingData {

    /**
     * Signals belonging to an ECG wave data sample list.
     */
    private static final Set<ISignal> ECG_WAVE_SIGNALS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(EECGSignal.ECG_RAF, EECGSignal.ECG_LAF,
            EECGSignal.ECG_C1F, EECGSignal.ECG_C2F, EECGSignal.ECG_C3F, EECGSignal.ECG_C4F, EECGSignal.ECG_C5F, EECGSignal.ECG_C6F, EECGSignal.ECG_WILSON,
            EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_aVR, EECGSignal.ECG_NaVR,
            EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V7,
            EECGSignal.ECG_V8, EECGSignal.ECG_V9, EECGSignal.ECG_X_FRANK, EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Z_FRANK, EECGSignal.ECG_Z1,
            EECGSignal.ECG_Z2, EECGSignal.ECG_Z3, EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J, EECGSignal.ECG_C, EECGSignal.ECG_E,
            EECGSignal.ECG_F, EECGSignal.ECG_H, EECGSignal.ECG_M, EECGSignal.ECG_V2R, EECGSignal.ECG_V3R, EECGSignal.ECG_V4R, EECGSignal.ECG_V5R,
            EECGSignal.ECG_V6R, EECGSignal.ECG_V7R, EECGSignal.ECG_V8R, EECGSignal.ECG_V9R, EECGSignal.ECG_EXTERN, EECGSignal.ECG_A1, EECGSignal.ECG_A2,
            EECGSignal.ECG_A3, EECGSignal.ECG_A4, EECGSignal.ECG_CM5, EECGSignal.ECG_CC5, EECGSignal.ECG_CS5, EECGSignal.ECG_CB5, EECGSignal.ECG_LA,
            EECGSignal.ECG_RA, EECGSignal.ECG_LL, EECGSignal.ECG_X_BIPOLAR, EECGSignal.ECG_Y_BIPOLAR, EECGSignal.ECG_Z_BIPOLAR,
            EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG, EECGSignal.SAECG_X_FILTERED, EECGSignal.SAECG_Y_FILTERED,
            EECGSignal.SAECG_Z_FILTERED, EECGSignal.SAECG_VECTOR_FILTERED)));

    /**
     * Empty until an origin list is set. Passing null to the setter clears it back to empty.
     */
    private Optional<IEventList> originEventList = Optional.empty();

    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    /**
     * Starts as an immutable empty list. The setters replace it with a private mutable copy.
     */
    private List<IImmutableSampleList2D> waveDataLists = Collections.emptyList();

    private List<IImmutableSampleList2D> trendDataLists = Collections.emptyList();

    /**
     * Remeasure events per analysis sequence.
     *
     * Map<T, X> with T = time of the first event of the reinterpretation block and X = The remeasured events.
     */
    private SortedMap<ZonedDateTime, RescueReinterpretation> reinterpretationMap = Collections.emptySortedMap();

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Rescue;
    }

    /**
     * Get the event list.
     *
     * @return The event list.
     */
    @Nonnull
    public IEventList getEventList() {
        return this.eventList;
    }

    /**
     * @return The latest version of the event list (includes reinterpretation).
     */
    public IEventList getLatestEventList() {
        // The sorted map's last key is the latest timestamp, so the newest reinterpretation takes
        // priority over the base event list.
        if (!reinterpretationMap.isEmpty()) {
            // Values set through setReinterpretationMap come from the caller. A null value here
            // would cause a NullPointerException.
            return reinterpretationMap.get(reinterpretationMap.lastKey()).getEventList();
        }
        return eventList;
    }

    /**
     * Set the event list.
     *
     * @param eventList The event list.
     */
    public void setEventList(IEventList eventList) {
        this.eventList = eventList.cloneImmutable();
    }

    /**
     * Get the original rescue event list.
     *
     * @return The original rescue event list.
     */
    public Optional<IEventList> getOriginEventList() {
        return this.originEventList;
    }

    /**
     * Set the original rescue event list.
     *
     * @param originEventList The original rescue event list.
     */
    public void setOriginEventList(IEventList originEventList) {
        // ofNullable turns a null argument into empty and does not throw.
        this.originEventList = Optional.ofNullable(originEventList);
    }

    /**
     * Get the wave data lists.
     *
     * @return The wave data lists.
     */
    public List<IImmutableSampleList2D> getWaveDataLists() {
        // A read-only view of the internal copy. It reflects any later call to the setter only if
        // the caller gets the view again.
        return Collections.unmodifiableList(this.waveDataLists);
    }

    /**
     * Set the wave data lists.
     *
     * @param waveDataLists The wave data lists.
     */
    public void setWaveDataLists(List<? extends IImmutableSampleList2D> waveDataLists) {
        // Copied, so the caller's later changes to its list do not affect the search methods.
        this.waveDataLists = new ArrayList<>(waveDataLists);
    }

    /**
     * Get the trend data lists.
     *
     * @return The trend data lists.
     */
    public List<IImmutableSampleList2D> getTrendDataLists() {
        return Collections.unmodifiableList(this.trendDataLists);
    }

    /**
     * Set the trend data lists.
     *
     * @param trendDataLists The trend data lists.
     */
    public void setTrendDataLists(List<? extends IImmutableSampleList2D> trendDataLists) {
        this.trendDataLists = new ArrayList<>(trendDataLists);
    }

    /**
     * @return The reinterpretation map.
     */
    public SortedMap<ZonedDateTime, RescueReinterpretation> getReinterpretationMap() {
        return reinterpretationMap;
    }

    /**
     * Set the reinterpretation map.
     *
     * @param reinterpretationMap The remeasure map.
     */
    public void setReinterpretationMap(SortedMap<ZonedDateTime, RescueReinterpretation> reinterpretationMap) {
        // The copy to a TreeMap keeps the key order, which getLatestEventList depends on through
        // lastKey. The wrapper stops callers from changing it.
        this.reinterpretationMap = Collections.unmodifiableSortedMap(new TreeMap<>(reinterpretationMap));
    }

    /**
     * Get the ecg wave data sample list from the wave data lists.
     *
     * @return The ecg wave data sample list from the wave data lists.
     */
    public Optional<IImmutableSampleList2D> findEcgSampleList() {
        // Returns the first match in list order. A list that mixes ECG and non-ECG signals throws
        // FileFormatException instead of being skipped, which ends the whole search.
        for (var sampleList : waveDataLists) {
            if (isEcgSampleList(sampleList)) {
                return Optional.of(sampleList);
            }
        }
        return Optional.empty();
    }

    /**
     * Get the defibrillator wave data sample list from the wave data lists.
     *
     * @return The defibrillator wave data sample list from the wave data lists.
     */
    public Optional<IImmutableSampleList2D> findDefiSampleList() {
        // Returns the first match in list order. A list that mixes defi and other signals throws
        // and ends the search.
        for (var sampleList : waveDataLists) {
            if (isDefiSampleList(sampleList)) {
                return Optional.of(sampleList);
            }
        }
        return Optional.empty();
    }

    /**
     * Get the impedance wave data sample list from the wave data lists.
     *
     * @return The impedance wave data sample list from the wave data lists.
     */
    public Optional<IImmutableSampleList2D> findImpedanceSampleList() {
        // Returns the first list containing DEFI_DELTA_Z1. Unlike the other two searches, it does
        // not check for mixed signals. A null entry throws here.
        for (var sampleList : waveDataLists) {
            if (isImpedanceSampleList(sampleList)) {
                return Optional.of(sampleList);
            }
        }
        return Optional.empty();
    }

    /**
     * Check for ecg sample lists.
     *
     * @param sampleList The sample list to check.
     * @return true, if the sample list contains ecg signals only, false else
     * @throws FileFormatException If the sample list contains mixed signals.
     */
    private boolean isEcgSampleList(ISampleList2D sampleList) {
        // A null list or one with no signals counts as "not ECG" and does not throw.
        if (sampleList == null || sampleList.getSignalCount() == 0) {
            return false;
        }
        // Check all signal identifiers
        boolean isECG = isECGLeadSignal(sampleList.getMetaData().getSignalIds().get(0));
        // Every signal must agree with the first one. For example, [ECG_I, ECG_II] gives true,
        // [DEFI_DELTA_Z1] gives false, and [ECG_I, ECG_DEFI] throws.
        for (var signal : sampleList.getMetaData().getSignalIds()) {
            if (isECGLeadSignal(signal) != isECG) {
                throw new FileFormatException(
                        "The file contains a wavegroup with mixed signals. " +
                                "The ECG sample list may only contain ecg signals. " +
                                "Other sample lists may not contain ecg signals"
                );
            }
        }
        return isECG;
    }

    /**
     * Check for ecg wave signal.
     *
     * @param signal The signal to check.
     * @return true, if the parameter is a ecg wave signal, false else
     */
    private boolean isECGLeadSignal(ISignal signal) {
        // Membership in the fixed set of ECG lead signals. ECG_DEFI is not in the set.
        return ECG_WAVE_SIGNALS.contains(signal);
    }

    /**
     * Check for defi sample lists.
     *
     * @param sampleList The sample list to check.
     * @return true, if the sample list contains defi signals only, false else
     * @throws FileFormatException If the sample list contains defi and other signals.
     */
    private boolean isDefiSampleList(ISampleList2D sampleList) {
        if (sampleList == null || sampleList.getSignalCount() == 0) {
            return false;
        }
        // Check all signal identifiers
        boolean isDefi = isDefiSignal(sampleList.getMetaData().getSignalIds().get(0));
        // Same all-or-nothing rule as for ECG. A list with one ECG_DEFI and one other signal
        // throws.
        for (var signal : sampleList.getMetaData().getSignalIds()) {
            if (isDefiSignal(signal) != isDefi) {
                throw new FileFormatException(
                        "The file contains a wavegroup with a defi signal and other signals. " +
                                "The defi sample list may only contain defi signals. " +
                                "Other sample lists may not contain defi signals"
                );
            }
        }
        return isDefi;
    }

    /**
     * Check for defi wave signal.
     *
     * @param signal The signal to check.
     * @return true, if the parameter is a defi wave signal, false else
     */
    private boolean isDefiSignal(ISignal signal) {
        return signal == EECGSignal.ECG_DEFI;
    }

    /**
     * Check for impedance sample lists.
     *
     * @param sampleList The sample list to check.
     * @return true, if the sample list contains defi_impedance signals, false else
     */
    private boolean isImpedanceSampleList(ISampleList2D sampleList) {
        // One matching signal is enough, and the other signals are not checked.
        return sampleList.getMetaData().getSignalIds().contains(EECGSignal.DEFI_DELTA_Z1);
    }

    @ParametersAreNonnullByDefault
    public static final class RescueReinterpretation {
        /**
         * Recalculated event list.
         */
        private final IEventList eventList;

        /**
         * Create full instance.
         *
         * @param eventList The event list.
         */
        public RescueReinterpretation(IEventList eventList) {
            // Stores an immutable clone, so the reinterpretation cannot change after construction.
            this.eventList = eventList.cloneImmutable();
        }

        /**
         * Get the recalculated event list.
         *
         * @return The recalculated event list.
         */
        @Nonnull
        public IEventList getEventList() {
            return this.eventList;
        }
    }
}
