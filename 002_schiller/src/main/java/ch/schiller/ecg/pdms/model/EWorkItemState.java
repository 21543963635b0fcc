/*
 * Lifecycle states of a work item; this enum itself enforces no transitions between them.
 */
package ch.schiller.ecg.pdms.model;

public enum EWorkItemState
{
	Off,
	ToRecord,
	Recording,
	ToAnalyze,
	Analyzing,
	Finished,
	Canceled,
	ToAssign
}
