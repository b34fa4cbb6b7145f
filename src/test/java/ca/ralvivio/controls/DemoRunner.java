/*
 * Starts a program's main on a daemon thread and polls until that thread owns an SWT display with
 * at least one shell, then exposes the thread, display and first shell. Tests drive the window
 * through ui, which runs each call on the display's thread. The output method also captures
 * everything the program prints while an action drives it.
 */
package ca.ralvivio.controls;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a program's main in its own thread, as a person starts it, and reaches its window.
 */
public class DemoRunner {
	public final Thread thread;
	public final Display display;
	public final Shell shell;

	public DemoRunner(final Runnable main) throws Exception {
		thread = new Thread(main);
		// Daemon, so a program whose window never closes cannot keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		Display d = null;
		// Polls at most 200 times every 50 ms, about ten seconds; if no shell ever appears, shells
		// returns an empty array and the index below throws.
		for (int i = 0; i < 200 && (d == null || shells(d).length == 0); i++) {
			Thread.sleep(50);
			d = Display.findDisplay(thread);
		}
		display = d;
		shell = shells(d)[0];
	}

	private static Shell[] shells(final Display d) {
		final AtomicReference<Shell[]> r = new AtomicReference<Shell[]>(new Shell[0]);
		try {
			if (d != null) {
				// Shells are read through syncExec because SWT widgets may only be touched on
				// their display's own thread.
				d.syncExec(() -> r.set(d.getShells()));
			}
		} catch (NullPointerException starting) {
			// the display is still being built
		}
		return r.get();
	}

	/**
	 * Runs the main, lets the action use its window, waits for the program to end and returns what
	 * it printed.
	 */
	public static String output(final Runnable main, final Consumer<DemoRunner> action) throws Exception {
		final PrintStream saved = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush sends each println to the buffer at once; the finally block restores the real
		// stream even when the action fails.
		System.setOut(new PrintStream(out, true));
		try {
			final DemoRunner demo = new DemoRunner(main);
			action.accept(demo);
			// Waits at most five seconds for main to end, and the buffer is returned either way.
			demo.thread.join(5000);
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}

	/** Runs the call on the program's UI thread. */
	public <T> T ui(final Callable<T> call) {
		final AtomicReference<T> r = new AtomicReference<T>();
		display.syncExec(() -> {
			try {
				r.set(call.call());
			} catch (Exception e) {
				// Checked exceptions are wrapped so they can leave the Runnable given to syncExec.
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}
}
