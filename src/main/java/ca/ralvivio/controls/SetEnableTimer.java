/*
 * All the work happens in the constructor, and the object keeps no state afterwards.
 */
package ca.ralvivio.controls;

import org.eclipse.swt.widgets.Control;

/**
 * Désactive le contrôle tout de suite et le réactive après ms millisecondes, s'il n'est pas disposé.
 */
public class SetEnableTimer {

	public SetEnableTimer(final Control control, int ms) {
		control.setEnabled(false);
		control.getDisplay().timerExec(ms, new Runnable() {
			public void run() {
				// The timer can fire after the control is gone, and calling setEnabled on a
				// disposed widget throws.
				if (!control.isDisposed()) {
					control.setEnabled(true);
				}
			}
		});
	}
}
