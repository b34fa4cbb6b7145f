/*
 * Opens windows on the SWT UI thread, whichever thread calls it.
 */
package ca.ralvivio.controls.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Outils pour le fil de l'interface.
 */
public class UI {

	public static boolean isCurrentThreadIsUIThread() {
		// Display.getCurrent is non-null only on a thread that owns a display.
		return Display.getCurrent() != null;
	}

	/**
	 * Ouvre la fenêtre dans le fil de l'interface.
	 * @return le résultat de open()
	 */
	public static int openDialogInUIThread(final Window window) {
		if (isCurrentThreadIsUIThread()) {
			return window.open();
		}
		// The one-element array lets the Runnable hand back the return code. syncExec blocks until
		// the Runnable has run, so result[0] is set before it is returned.
		final int[] result = new int[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				result[0] = window.open();
			}
		});
		return result[0];
	}
}
