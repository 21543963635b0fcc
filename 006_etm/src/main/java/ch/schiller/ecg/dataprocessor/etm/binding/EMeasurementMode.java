/*
 * Measurement mode, Standard or Light, carried as short id 0 or 1.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum EMeasurementMode {

	Standard(0),
	Light(1);

	private final short id;
	
	private EMeasurementMode(int id) {
		this.id = (short)id;
	}
	
	public short getId() {
		return this.id;
	}
}
