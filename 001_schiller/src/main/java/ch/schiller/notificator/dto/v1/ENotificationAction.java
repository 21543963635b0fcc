package ch.schiller.notificator.dto.v1;

/**
 * Possible notification actions.
 *
 */
public enum ENotificationAction {
	/**
	 * Only action defined here; a NotificatorActionDTO with a null action still compares and
	 * hashes consistently.
	 */
	ShowRecording;
}
