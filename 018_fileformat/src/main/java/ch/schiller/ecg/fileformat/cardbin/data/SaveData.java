/*
 * Mutable holder for one short frequency value; it reads 0 until set.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

public final class SaveData {

	private short frequency;

	public SaveData() {
	}

	public short getFrequency() {
		return frequency;
	}

	public void setFrequency(short frequency) {
		this.frequency = frequency;
	}

	@Override
	public String toString() {
		return "SaveData{" +
			   "frequency=" + frequency +
			   '}';
	}
}
