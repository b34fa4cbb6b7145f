/*
 * Runs the example program's main through DemoRunner and checks several things: its window title,
 * that pressing its button leaves an InfoWindow notice open, and that closing the window lets the
 * program thread end with no non-daemon Timer thread left behind.
 */
package ca.ralvivio.controls.example;

import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ca.ralvivio.controls.DemoRunner;
import ca.ralvivio.controls.UiTest;
import ca.ralvivio.controls.windows.InfoWindow;

public class ExampleTest {

	@Test
	public void exampleOpensItsFormAndTheButtonShowsANotice() throws Exception {
		final DemoRunner demo = new DemoRunner(() -> Example.main(new String[0]));
		assertEquals("Exemple", demo.ui(() -> demo.shell.getText()));
		assertTrue(demo.ui(() -> {
			demo.shell.forceActive();
			Button b = find(demo.shell, Button.class);
			b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			return InfoWindow.window != null;
		}));
		demo.ui(() -> {
			demo.shell.close();
			return null;
		});
		// join waits at most 5 s; isAlive then shows whether main returned after the close.
		demo.thread.join(5000);
		assertFalse(demo.thread.isAlive());
		assertTrue(UiTest.timersLetTheProgramEnd());
	}

	/**
	 * Returns the first match in depth-first order, c included, or null; unlike UiTest.all it
	 * stops at the first hit.
	 */
	static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
