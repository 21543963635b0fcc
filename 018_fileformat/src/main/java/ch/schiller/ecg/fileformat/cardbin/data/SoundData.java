/*
 * Mutable holder for the sound frequency; it reads 0 until set.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

public final class SoundData {

	private short frequency;

	public SoundData() {
	}

	public short getFrequency() {
		return frequency;
	}

	public void setFrequency(short frequency) {
		this.frequency = frequency;
	}

	@Override
	public String toString() {
		return "SoundData{" +
			   "frequency=" + frequency +
			   '}';
	}
}
