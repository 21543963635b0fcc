/*
 * Lists the advice modes with int ids 0 to 3, which getAdviceId returns narrowed to short.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum EAdviceType {

	Off(0),
	CCAA(1),
	Athletes(2),
	Athletes2017(3);

	private final int id;
	
	private EAdviceType(int id) {
		this.id = id;
	}
	
	public short getAdviceId() {
		return (short) this.id;
	}
}
