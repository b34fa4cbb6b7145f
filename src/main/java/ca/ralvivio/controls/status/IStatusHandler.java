/*
 * Lists only the four states a handler can report after dealing with a status.
 */
package ca.ralvivio.controls.status;

/**
 * Traitement d'un IStatus.
 */
public interface IStatusHandler {

	public enum State {
		NOT_HANDLED, HANDLED, HANDLED_POSITIVE, HANDLED_NEGATIVE
	}
}
