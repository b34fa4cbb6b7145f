/*
 * A Serializable operation result carrying severity, message, exception and code, plus
 * isOkToProceed so callers know whether to continue.
 */
package ca.ralvivio.controls.status;

import java.io.Serializable;

/**
 * Résultat d'une opération.
 */
public interface IStatus extends Serializable {

	public enum Severity {
		OK, INFO, WARNING, ERROR, NEED_MORE_INFO, BUG
	}

	public Severity getSeverity();

	public String getMessage();

	public Throwable getException();

	public String getCode();

	public boolean isOkToProceed();
}
