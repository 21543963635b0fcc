package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builder which builds a {@link SignalMetaData2D} object.
 */
@ParametersAreNonnullByDefault
public final class SignalMetaData2DBuilder {

	/**
	 * The only field with a default (OFF); it fails the build only if powerline(null) was called.
	 */
	private EPowerlineFilter powerlineFilter;
	private SamplingFrequency samplingFrequency;
	private ISignalBandwidth signalBandwidth;
	private Resolution resolution;
	private List<ISignal> signalMetaDataList;
	/**
	 * A set, so filter infos added more than once, even across several addFilterInfo calls, are
	 * kept once by equals/hashCode. This same set instance is what each build receives.
	 */
	private final Set<Object> additionalInfo;

	/**
	 * Creates a empty builder
	 */
	public SignalMetaData2DBuilder() {
		this.powerlineFilter = EPowerlineFilter.OFF;
		this.additionalInfo = new HashSet<>();
	}

	/**
	 * Defines the frequency for the meta data object
	 * @param samplingFrequency the sampling frequency to be used
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder frequency(final SamplingFrequency samplingFrequency) {
		this.samplingFrequency = samplingFrequency;
		return this;
	}

	/**
	 * Defines the signal bandwidth for the signal
	 * @param signalBandwidth the signal bandwidth used
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder bandwidth(final ISignalBandwidth signalBandwidth) {
		this.signalBandwidth = signalBandwidth;
		return this;
	}

	/**
	 * Defines powerline filter mode for the signal
	 * @param powerlineFilter the filter type to use on this signal
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder powerline(final EPowerlineFilter powerlineFilter) {
		this.powerlineFilter = powerlineFilter;
		return this;
	}

	/**
	 * Defines resolution for the signal
	 * @param resolution the resolution of the sample data
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder resolution(final Resolution resolution) {
		this.resolution = resolution;
		return this;
	}

	/**
	 * Defines resolution for the signal
	 * @param factor the factor of the resolution
	 * @param exponent the exponent of the resolution
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder resolution(final int factor, final EResolution exponent) {
		this.resolution = Resolution.create(factor, exponent);
		return this;
	}

	/**
	 * Defines the available signals
	 * @param signals the available signals
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder signals(final ISignal... signals) {
		// Replaces any list built so far, including signals added earlier through addSignal.
		this.signalMetaDataList = new ArrayList<>(signals.length);
		this.signalMetaDataList.addAll(Arrays.asList(signals));
		return this;
	}

	/**
	 * Defines the available signals
	 * @param signals the available signals
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder signals(final List<ISignal> signals) {
		// Copied into a new list, so later changes to the caller's list do not reach the builder.
		this.signalMetaDataList = new ArrayList<>(signals);
		return this;
	}

	/**
	 * Adds a new signal
	 * @param signal the signal to be added
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder addSignal(final ISignal signal) {
		// Created lazily, so addSignal works with or without an earlier signals(...) call.
		if (this.signalMetaDataList == null) {
			this.signalMetaDataList = new ArrayList<>();
		}
		this.signalMetaDataList.add(signal);
		return this;
	}

	/**
	 * Adds additional information about filters
	 * @param signalSourceList the additional filter information
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder addFilterInfo(final Collection<IFilterType> signalSourceList) {
		this.additionalInfo.addAll(signalSourceList);
		return this;
	}

	/**
	 * Adds additional information
	 * @param filters the additional filter information
	 * @return fluent interface, this builder
	 */
	@Nonnull
	public SignalMetaData2DBuilder addFilterInfo(final IFilterType... filters) {
		return this.addFilterInfo(Arrays.asList(filters));
	}

	/**
	 * Creates the meta data object with the given values
	 * @return the created immutable signal metadata object
	 */
	@Nonnull
	public SignalMetaData2D toMetaDataObject() {
		// The checks run in this order, so the first unset value decides which message is thrown.
		if (this.signalBandwidth == null) {
			throw new IllegalStateException("No signal bandwidth defined");
		}
		if (this.powerlineFilter == null) {
			throw new IllegalStateException("No powerline filter defined");
		}
		if (this.samplingFrequency == null) {
			throw new IllegalStateException("No sampling frequency defined");
		}
		if (this.resolution == null) {
			throw new IllegalStateException("No resolution defined");
		}
		// An empty list is rejected too, for example after signals() with no arguments.
		if (this.signalMetaDataList == null || this.signalMetaDataList.isEmpty()) {
			throw new IllegalStateException("No signals defined");
		}
		return new SignalMetaData2D(this.signalBandwidth,
				this.powerlineFilter, this.resolution,
				this.samplingFrequency,
				this.signalMetaDataList, this.additionalInfo);
	}

}
