/*
 * Presents a multi-lead sample list with the leads that can be derived from others removed,
 * forwarding access to an underlying list by remapping signal indices. The constructor fixes the
 * reduced lead list and metadata from the input metadata alone. loadData must then attach the base
 * list and build the index map before any sample access, because every read and write goes through
 * that base. SIGNAL_MAP decides which leads are hidden. Reading, setValue and setting or clearing
 * markers reach the base list, while structural changes and most other writes throw
 * UnsupportedOperationException.
 */
package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class is a view on a signal that limits the view to independent leads.
 * <p>
 * Most modifying operations are unsupported; the supported ones write through to the underlying sample list.
 */
public class IndependentLeadsView implements IMutableSampleList2D {

	/** Maps a set of required leads to the dependent leads that can be derived from them and are hidden. */
	private static final Map<List<ISignal>, List<ISignal>> SIGNAL_MAP;

	static {
		final Map<List<ISignal>, List<ISignal>> signalMap = new HashMap<>();
		signalMap.put(Arrays.asList(EECGSignal.ECG_I, EECGSignal.ECG_II),
				Arrays.asList(EECGSignal.ECG_III, EECGSignal.ECG_aVR,
						EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_NaVR));
		SIGNAL_MAP = Collections.unmodifiableMap(signalMap);
	}

	/**
	 * Keys are signal indices in this view, values the index of the same lead in the base list;
	 * entries are added in loadData.
	 */
	private final Map<Integer, Integer> signalMapper = new HashMap<>();
	private final List<ISignal> independentSignals;
	/**
	 * Copied from the input metadata unchanged except for the signal list, which is reduced to the
	 * independent leads.
	 */
	private SignalMetaData2D metaData;
	private IMutableSampleList2D baseData;

	public IndependentLeadsView(final SignalMetaData2D inputMetaData) {
		this.independentSignals = extractIndependentSignals(inputMetaData.getSignalIds());
		this.metaData = new SignalMetaData2D(inputMetaData.getSignalBandwidth(),
				inputMetaData.getPowerlineFilter(),
				inputMetaData.getResolution(), inputMetaData.getSamplingFrequency(),
				this.independentSignals);
	}

	private static List<ISignal> extractIndependentSignals(final List<ISignal> signals) {
		// Working on a copy leaves the caller's list untouched and keeps the order of the retained
		// leads.
		final List<ISignal> extractedSignals = new ArrayList<>(signals);
		boolean extracted = false;
		for (final Map.Entry<List<ISignal>, List<ISignal>> entry : SIGNAL_MAP.entrySet()) {
			// The first rule whose required leads are all present is applied, then the loop stops,
			// so at most one rule removes leads.
			if (signals.containsAll(entry.getKey())) {
				extractedSignals.removeAll(entry.getValue());
				extracted = true;
				break;
			}
		}
		// A list without the required leads has no independent subset defined, so construction
		// fails, naming the leads it was given.
		if (!extracted) {
			throw new IllegalStateException("Invalid signal list: "
					+ signals.stream().map(ISignal::getDisplayName).collect(Collectors.joining(", ")));
		}
		return extractedSignals;
	}

	public List<ISignal> getIndependentSignals() {
		return Collections.unmodifiableList(this.independentSignals);
	}

	public void loadData(final IMutableSampleList2D baseData) {
		this.baseData = baseData;

		final SignalMetaData2D baseMetaData = baseData.getMetaData();
		// Each independent lead is looked up by identity in both metadata objects, so a lead
		// reaches the right base column even when hidden leads sit between retained ones in the
		// base list. The base list must contain every independent lead.
		for (final ISignal signal : this.independentSignals) {
			this.signalMapper.put(this.metaData.getSignalIdx(signal), baseMetaData.getSignalIdx(signal));
		}
	}

	@Override
	public SignalMetaData2D getMetaData() {
		return this.metaData;
	}

	@Override
	public int getValue(final int sampleIdx, final int signalIdx) {
		// Only the upper bound is checked here; the index is then translated through signalMapper
		// before reading from the base list.
		if (signalIdx >= this.metaData.getSignalCount()) {
			throw new IllegalArgumentException("signalIdx (" + signalIdx + ") does not exist. Available signal indices: 0..." + this.metaData.getSignalCount());
		}

		return this.baseData.getValue(sampleIdx, this.signalMapper.get(signalIdx));
	}

	@Override
	public byte getState(final int sampleIdx, final int signalIdx) {
		if (signalIdx >= this.metaData.getSignalCount()) {
			throw new IllegalArgumentException("signalIdx (" + signalIdx + ") does not exist. Available signal indices: 0..." + this.metaData.getSignalCount());
		}

		return this.baseData.getState(sampleIdx, this.signalMapper.get(signalIdx));
	}

	/**
	 * Markers belong to a sample rather than a signal, so they need no index mapping and are read
	 * straight from the base list.
	 */
	@Override
	public int getMarkerValue(final int sampleIdx) {
		return this.baseData.getMarkerValue(sampleIdx);
	}

	@Override
	public boolean isMarkerSet(final int sampleIdx, final EMarker marker) {
		return this.baseData.isMarkerSet(sampleIdx, marker);
	}

	@Override
	public int getSampleCount() {
		// The view stores no samples of its own; its length is always that of the currently loaded
		// base list.
		return this.baseData.getSampleCount();
	}

	@Override
	public int getSignalCount() {
		return this.metaData.getSignalCount();
	}

	@Override
	public ISampleList getSampleList(final ISignal signal) {
		// The membership check uses the reduced metadata, so hidden leads are refused; the lookup
		// itself goes by signal, so no index mapping is needed.
		if (!this.metaData.containsSignal(signal)) {
			throw new IllegalArgumentException();
		}
		return this.baseData.getSampleList(signal);
	}

	@Override
	public ISampleList2D getSubList(final int sampleIdx, final int sampleCount) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IMutableSampleList2D cloneMutable() {
		// The clone recomputes its independent leads from the base list's metadata and is loaded
		// with the base list's cloneMutable result, not with this view's base list.
		final IndependentLeadsView outputSampleList = new IndependentLeadsView(this.baseData.getMetaData());
		outputSampleList.loadData(this.baseData.cloneMutable());
		return outputSampleList;
	}

	@Override
	public IImmutableSampleList2D cloneReadOnly() {
		throw new UnsupportedOperationException();
	}

	public void getInterleaved(final int sampleIdx, final int length, final int[] values, final byte[] state,
							   final int sampleOffset, final int markers[], final int markerOffset) {
		throw new UnsupportedOperationException();
	}

	public boolean compareData(final ISampleList2D other) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMetaData(final SignalMetaData2D info) {
		throw new UnsupportedOperationException();
	}

	public void add(final ISampleList2D sampleList2D) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void add(final ISampleList2D sampleList2D, final int sourceIndex, final int length) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void set(final ISampleList2D sampleList2D, final int sourceIndex, final int targetIndex, final int length) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(final int sampleIdx, final int signalIdx, final int value) {
		// The value is written through to the mapped base column; the sample's state is left as it
		// was.
		if (signalIdx >= this.metaData.getSignalCount()) {
			throw new IllegalArgumentException();
		}
		this.baseData.setValue(sampleIdx, this.signalMapper.get(signalIdx), value);
	}

	@Override
	public void setState(final int sampleIdx, final int signalIdx, final byte state) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void set(final int sampleIdx, final int signalIdx, final int value, final byte state) {
		throw new UnsupportedOperationException();
	}

	public void fillValues(final int sampleIdx, final int length, final int sampleValue) {
		throw new UnsupportedOperationException();
	}

	public void fillStates(final int sampleIdx, final int length, final byte stateValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMarkerValue(final int sampleIdx, final int markerValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMarker(final int sampleIdx, final EMarker marker) {
		// The marker is set on the base list itself, so it is visible through the base list and
		// through any other view loaded with that list.
		this.baseData.setMarker(sampleIdx, marker);
	}

	@Override
	public void clearMarker(final int sampleIdx, final EMarker marker) {
		this.baseData.clearMarker(sampleIdx, marker);
	}

}
