/*
 * Holds the running plug-in instance and the platform flags used by the controls. start publishes
 * the instance after the parent starts, and stop clears it before the parent stops, so getDefault
 * returns null outside that span. rightClick maps a mouse event to a context click according to
 * the platform.
 */
package ca.ralvivio.controls;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.osgi.framework.BundleContext;

/**
 * Activateur du plug-in des contrôles.
 */
public class ControlsPlugin extends Plugin {

	/**
	 * Both flags are computed once, at class load, from a substring of the lowercased os.name.
	 */
	public static final boolean ON_MAC = (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1); //$NON-NLS-1$ //$NON-NLS-2$

	public static final boolean ON_WIN = (System.getProperty("os.name").toLowerCase().indexOf("win") > -1); //$NON-NLS-1$ //$NON-NLS-2$

	private static ControlsPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return l'instance partagée, ou null hors d'un démarrage du plug-in
	 */
	public static ControlsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Clic droit : bouton 3, ou Ctrl avec le bouton 1 sur Mac.
	 */
	public static boolean rightClick(MouseEvent e) {
		// Example: button 1 with Ctrl held gives true on Mac and false elsewhere, while button 3
		// gives true on every platform.
		return e.button == 3 || (ON_MAC && e.button == 1 && (e.stateMask & SWT.CTRL) != 0);
	}
}
