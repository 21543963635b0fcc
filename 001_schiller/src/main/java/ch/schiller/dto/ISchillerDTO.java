package ch.schiller.dto;

/**
 * basis interface for all dto classes
 *
 */
public interface ISchillerDTO {
	// marker interface
}
