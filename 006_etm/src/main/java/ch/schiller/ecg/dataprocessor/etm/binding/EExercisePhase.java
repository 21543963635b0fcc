/*
 * Lists the exercise test phases with int ids 1 to 6 in order, plus CLEANUP at 99.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public enum EExercisePhase {
	
	INIT(1),
	WARMUP(2),
	REFERENCE(3),
	TEST(4),
	RECOVERY(5),
	INTERRUPT(6),
	CLEANUP(99);
	
	private final int phaseId;
	
	private EExercisePhase(int id) {
		this.phaseId = id;
	}
	
	public int getPhaseId() {
		return phaseId;
	}
}
