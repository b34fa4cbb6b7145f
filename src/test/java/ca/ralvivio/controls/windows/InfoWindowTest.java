/*
 * Tests InfoWindow notices. Only one is shown at a time, through the static InfoWindow.window. A
 * left press or the timeout disposes it, and a right click opens a dialog that sets the auto-close
 * delay for later notices. The static delay is reset after each test so it never carries over.
 */
package ca.ralvivio.controls.windows;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import ca.ralvivio.controls.MaskedText;
import ca.ralvivio.controls.UiTest;

public class InfoWindowTest extends UiTest {

	private InfoWindow notice(int ms) {
		// Two lines of text, closing after ms, in the shell's font.
		return new InfoWindow(display, new String[] { "Enregistré", "Dossier 42" }, ms, shell.getFont());
	}

	private Label label(InfoWindow w) {
		return all(w.shell, Label.class).get(0);
	}

	private void mouse(InfoWindow w, int type, int button) {
		Event e = new Event();
		e.button = button;
		// Sent to the notice's first label, as a click on its text would be.
		label(w).notifyListeners(type, e);
	}

	@After
	public void forgetTheDelay() {
		InfoWindow.newViewAutoCloseDelay = -1;
	}

	@Test
	public void noticeClosesItselfAndASecondOneReplacesIt() {
		show();
		InfoWindow first = notice(300);
		assertSame(first, InfoWindow.window);
		assertTrue(first.shell.isVisible());
		assertNotNull(first.shell.getRegion());
		InfoWindow second = notice(5000);
		// Opening a second notice disposes the first.
		assertTrue(first.shell.isDisposed());
		mouse(second, SWT.MouseDown, 1);
		// A left press closes the notice at once and clears InfoWindow.window.
		assertTrue(second.shell.isDisposed());
		assertNull(InfoWindow.window);
		InfoWindow third = notice(300);
		// 150 ms into a 300 ms notice it is still open; 500 ms later it is gone.
		pause(150);
		assertFalse(third.shell.isDisposed());
		pause(500);
		assertTrue(third.shell.isDisposed());
	}

	@Test
	public void rightClickSetsTheDelayOfLaterNotices() {
		show();
		InfoWindow w = notice(5000);
		// Scheduled before the right click, because the dialog's open blocks in its own event
		// loop; the action runs inside that loop.
		later(500, () -> {
			Shell dialog = display.getActiveShell();
			assertEquals("Fermeture automatique", dialog.getText());
			MaskedText delay = all(dialog, MaskedText.class).get(0);
			// The 5000 ms of this notice shows as "05" seconds.
			assertEquals("05", delay.getText());
			delay.myText.setFocus();
			delay.myText.selectAll();
			type("01");
			assertEquals(3, w.getNewAutoCloseDelay());
			press(dialog, "OK");
		});
		mouse(w, SWT.MouseDown, 3);
		// The press alone neither closes the notice nor returns early; the release opens the
		// dialog.
		assertFalse(w.shell.isDisposed());
		mouse(w, SWT.MouseUp, 3);
		assertEquals(3, InfoWindow.newViewAutoCloseDelay);
		assertTrue(w.shell.isDisposed());
		shell.forceActive();
		pause(100);
		InfoWindow next = notice(300);
		// The delay of 3 set in the dialog overrides the 300 ms asked for: the notice is still
		// open after 1.5 s and gone by 3.5 s.
		pause(1500);
		assertFalse(next.shell.isDisposed());
		pause(2000);
		assertTrue(next.shell.isDisposed());
	}
}
