/*
 * Callback given the new boolean edition state together with a forceUpdate flag.
 */
package ca.ralvivio.controls;

/**
 * Averti quand l'état d'édition change.
 */
public interface IEditionListener {
	public void editionStateChanged(boolean newValue, boolean forceUpdate);
}
