/*
 * Lead system choice, Standard or MasonLikar, with short ids 0 and 1.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum ELeadSystem {

	Standard(0),
	MasonLikar(1);

	private final short id;
	
	private ELeadSystem(int id) {
		this.id = (short)id;
	}
	
	public short getId(){
		return this.id;
	}

}
