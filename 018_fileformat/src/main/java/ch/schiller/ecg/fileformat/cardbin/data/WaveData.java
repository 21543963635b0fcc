/*
 * Holds one waveform's sampling frequency and its two-dimensional sample list, both null until
 * set; the context uses it for the ECG and both delta-Z channels.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

public final class WaveData {

	private SamplingFrequency frequency;
	private IImmutableSampleList2D sampleData;

	public WaveData() {
	}

	public SamplingFrequency getFrequency() {
		return frequency;
	}

	public void setFrequency(SamplingFrequency frequency) {
		this.frequency = frequency;
	}

	public IImmutableSampleList2D getSampleData() {
		return sampleData;
	}

	public void setSampleData(IImmutableSampleList2D sampleData) {
		this.sampleData = sampleData;
	}

	/**
	 * Checks only the samples, so the frequency may still be null when this returns true.
	 */
	public boolean hasData() {
		return sampleData != null;
	}

	@Override
	public String toString() {
		return "WaveData{" +
			   "frequency=" + frequency +
			   '}';
	}
}
