/*
 * Checks the plug-in activator and the right-click rule without an OSGi framework. A proxy
 * BundleContext returns null from every method.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;

public class ControlsPluginTest {

	@Test
	public void activatorSetsAndClearsDefault() throws Exception {
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> null);
		ControlsPlugin plugin = new ControlsPlugin();
		plugin.start(context);
		// The instance started here becomes the shared one, and stop clears it again.
		assertSame(plugin, ControlsPlugin.getDefault());
		plugin.stop(context);
		assertNull(ControlsPlugin.getDefault());
	}

	@Test
	public void rightClickIsButtonThreeOffMac() {
		Shell shell = new Shell(Display.getDefault());
		Event e = new Event();
		// MouseEvent is built from a plain Event, which needs a widget set, so a throwaway shell
		// is used.
		e.widget = shell;
		e.button = 3;
		assertTrue(ControlsPlugin.rightClick(new MouseEvent(e)));
		e.button = 1;
		e.stateMask = SWT.CTRL;
		// Button 1 with Ctrl counts as a right click only on Mac, so the expected value is the
		// ON_MAC flag itself.
		assertEquals(ControlsPlugin.ON_MAC, ControlsPlugin.rightClick(new MouseEvent(e)));
		// This assert holds only when the tests run on a host whose lowercased os.name does not
		// contain win.
		assertFalse(ControlsPlugin.ON_WIN);
		shell.dispose();
	}
}
