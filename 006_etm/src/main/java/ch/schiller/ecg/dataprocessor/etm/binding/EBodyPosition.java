/*
 * Lists the body positions with short ids 0 to 2, returned by getId.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum EBodyPosition {

	Supine(0),
	Sitting(1),
	Standing(2);
	
	private final short id;
	
	private EBodyPosition(int id) {
		this.id = (short)id;
	}
	
	public short getId(){
		return this.id;
	}
}
