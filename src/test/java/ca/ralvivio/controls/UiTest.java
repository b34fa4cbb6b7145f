/*
 * Gives each widget test a fresh vertical shell and form toolkit on the default display. Tests
 * drive it with key and pointer input posted through the display, or with mouse events sent
 * straight to a control's listeners. They wait by spinning the event loop, so that input is
 * dispatched before they assert. Tests that type must call show first, because posted keys go to
 * the focus control of the active shell. After each test, modifiers are released and every shell
 * is disposed, so no state reaches the next test.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.After;
import org.junit.Before;

/**
 * A shell on the display of the test thread, with real key and mouse input posted to it.
 */
public abstract class UiTest {
	/**
	 * Display.getDefault makes the thread running the tests the UI thread, so every helper here
	 * must be called from that thread.
	 */
	protected Display display;
	protected Shell shell;
	protected FormToolkit toolkit;

	@Before
	public void openShell() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		// Disposed in closeShells only after all shells are gone.
		toolkit = new FormToolkit(display);
	}

	@After
	public void closeShells() {
		// no modifier stays held for the next test (a typed '<' presses Shift)
		for (int modifier : new int[] { SWT.SHIFT, SWT.CTRL, SWT.ALT }) {
			// Every modifier is released whether or not it is down, because the test may not know
			// which ones a typed character pressed.
			post(SWT.KeyUp, modifier, '\0');
		}
		// getShells also returns dialogs and notices the test opened, not only the shell field.
		for (Shell s : display.getShells()) {
			s.dispose();
		}
		toolkit.dispose();
		// Drains the dispose and key-up events before the next test opens its shell.
		flush();
	}

	protected void show() {
		shell.setBounds(100, 100, 500, 400);
		shell.open();
		// forceActive makes this shell the one that receives posted keys, and the 150 ms pause
		// gives the window time to appear.
		shell.forceActive();
		pause(150);
	}

	protected void flush() {
		// readAndDispatch returns false once the queue is empty, so flush never waits; events that
		// arrive later need pause.
		while (display.readAndDispatch()) {
		}
	}

	protected void pause(int ms) {
		long end = System.currentTimeMillis() + ms;
		// When the queue is empty it sleeps 5 ms rather than blocking in Display.sleep, so
		// timerExec runnables and late input are still handled before the deadline. The final
		// flush dispatches anything queued at that moment.
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		}
		flush();
	}

	/** Moves the focus to the next control, so the focused field gets its focus-out. */
	protected void leave(Control next) {
		next.setFocus();
		pause(50);
	}

	/** Types each character as a key press and release on the focus control. */
	protected void type(String s) {
		for (char c : s.toCharArray()) {
			// keyCode 0 leaves the key to be found from the character, and post flushes after each
			// event, so presses and releases keep their order.
			post(SWT.KeyDown, 0, c);
			post(SWT.KeyUp, 0, c);
		}
		pause(50);
	}

	/** Presses a key, with an optional modifier key held (SWT.CTRL, SWT.ALT or 0). */
	protected void key(int modifier, int keyCode, char character) {
		if (modifier != 0) {
			// The modifier goes down as its own event before the key and comes up after its
			// release, as a held key would.
			post(SWT.KeyDown, modifier, '\0');
		}
		post(SWT.KeyDown, keyCode, character);
		post(SWT.KeyUp, keyCode, character);
		if (modifier != 0) {
			post(SWT.KeyUp, modifier, '\0');
		}
		pause(100);
	}

	private void post(int type, int keyCode, char c) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = c;
		// Display.post injects the event as operating-system input, so it reaches whichever
		// control has focus, like a real key.
		display.post(e);
		flush();
	}

	/**
	 * Presses and releases the button at (x, y) of the control through its own listeners (posted
	 * button events reach GTK under Xvfb without their position).
	 */
	protected void click(Control c, int x, int y, int button) {
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.x = x;
			e.y = y;
			e.button = button;
			// The event never passes through the OS, so focus and the pointer stay where they are;
			// only this control's listeners see x and y.
			c.notifyListeners(type, e);
			pause(30);
		}
	}

	/** A real click of the button (press, short pause, release) in the middle of the control. */
	protected void realClick(Control c, int button) {
		// Posted mouse events use screen coordinates, so the control's centre is converted. For an
		// 80×20 control that is (40, 10) in its own coordinates, mapped to the display.
		Point p = c.toDisplay(c.getSize().x / 2, c.getSize().y / 2);
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = p.x;
		move.y = p.y;
		display.post(move);
		pause(50);
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.type = type;
			e.button = button;
			// Press and release carry no position; they land where the move above left the
			// pointer.
			display.post(e);
			pause(150);
		}
	}

	/** True when no java.util.Timer thread would keep the program running once its main returns. */
	public static boolean timersLetTheProgramEnd() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread "Timer-" plus a number and makes it non-daemon
			// unless asked otherwise, and such a thread keeps the JVM alive after main returns.
			if (t.getName().startsWith("Timer-") && !t.isDaemon()) {
				return false;
			}
		}
		return true;
	}

	/** Every control of the type under c, depth first. */
	public static <T> List<T> all(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// c itself is tested before its children, so results come in pre-order and the root can be
		// among them.
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** Presses the push button showing the text in the shell, as a click does. */
	protected void press(Shell s, String text) {
		for (Button b : all(s, Button.class)) {
			if (text.equals(b.getText())) {
				// The first matching button in depth-first order wins; only its Selection
				// listeners run, without an OS click.
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Runs the action once the next dialog has opened, from the event loop. */
	protected void later(int ms, Runnable action) {
		// timerExec runs the action on the UI thread after ms, even while a modal dialog's open is
		// spinning its own event loop, so a test can drive a dialog whose opening call blocks.
		display.timerExec(ms, action);
	}
}
