/*
 * Maps each ACS algorithm choice to a short id, running 0 to 8 in declaration order.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum EACSAlgorithm {

	Default(0),
	Apace(1),
	ACCESC(2),
	Stemple(3),
	Wellens(4),
	ApaceIRA(5),
	ACCESCIRA(6),
	StempleIRA(7),
	WellensIRA(8);

	private final short id;
	
	private EACSAlgorithm(int id) {
		this.id = (short)id;
	}
	
	public short getId(){
		return this.id;
	}
	
}
