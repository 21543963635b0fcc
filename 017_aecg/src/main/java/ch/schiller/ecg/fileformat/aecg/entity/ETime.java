/*
 * Two constants that separate absolute from relative timestamps.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

public enum ETime {
	TIME_ABSOLUTE,
	TIME_RELATIVE;

}
