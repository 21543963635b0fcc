/*
 * Work item priorities with no numeric codes, so only name and ordinal tell them apart.
 */
package ch.schiller.ecg.pdms.model;

public enum EWorkItemPriority
{
	UNDEFINED,
	ROUTINE,
	HIGH,
	STAT;
}
