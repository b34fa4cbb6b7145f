/*
 * Drives MessageUtil and MsgBox dialogs by scheduling a button press before each blocking call.
 * The press lands on whatever shell is active at that moment. Dialog titles are recorded in order,
 * so they show which dialog kind each severity or exception produced, and the returned state or
 * index shows which button closed it.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ca.ralvivio.controls.status.IStatus.Severity;
import ca.ralvivio.controls.status.IStatusHandler.State;
import ca.ralvivio.controls.status.Status;
import ca.ralvivio.controls.status.StatusException;

public class DialogsTest extends UiTest {

	/** Presses the button of the next dialog, after noting its title. */
	private void answer(final List<String> titles, final String button) {
		// Scheduled before the dialog opens because MessageUtil.show and MsgBox.open do not return
		// until the dialog is closed.
		later(400, () -> {
			// Reads the active shell at press time, so only one dialog may be open when the delay
			// runs out.
			Shell dialog = display.getActiveShell();
			titles.add(dialog.getText());
			press(dialog, button);
		});
	}

	@Test
	public void messageUtilShowsAStatusBySeverity() {
		show();
		List<String> titles = new ArrayList<String>();
		answer(titles, "Oui");
		// A NEED_MORE_INFO status opens a question: Oui maps to HANDLED_POSITIVE and Non to
		// HANDLED_NEGATIVE.
		assertEquals(State.HANDLED_POSITIVE, MessageUtil.show(shell, new Status(Severity.NEED_MORE_INFO, "Continuer ?")));
		answer(titles, "Non");
		assertEquals(State.HANDLED_NEGATIVE, MessageUtil.show(shell, new Status(Severity.NEED_MORE_INFO, "Continuer ?")));
		answer(titles, "OK");
		assertEquals(State.HANDLED, MessageUtil.show(shell, new Status(Severity.INFO, "Fait")));
		answer(titles, "OK");
		assertEquals(State.HANDLED, MessageUtil.show(shell, new Status(Severity.ERROR, "Non valide")));
		answer(titles, "OK");
		assertEquals(State.HANDLED, MessageUtil.show(shell, new Status(Severity.BUG, "Bogue", new RuntimeException("x"))));
		// A null status opens no dialog, which is why only five titles are recorded for six calls.
		assertEquals(State.NOT_HANDLED, MessageUtil.show(shell, (ca.ralvivio.controls.status.IStatus) null));
		// Severity to title as traced: NEED_MORE_INFO gives Question, INFO gives Information,
		// ERROR gives Avertissement and BUG gives Erreur.
		assertEquals("[Question, Question, Information, Avertissement, Erreur]", titles.toString());
	}

	@Test
	public void messageUtilShowsExceptionsFromAnyThread() throws Exception {
		show();
		List<String> titles = new ArrayList<String>();
		answer(titles, "OK");
		// A StatusException is shown through its wrapped WARNING status, hence the Avertissement
		// title.
		MessageUtil.show(shell, new StatusException(new Status(Severity.WARNING, "attention")));
		// The exception is shown from a thread other than the UI thread; the second answer closes
		// the Erreur dialog it opens.
		Thread worker = new Thread(() -> MessageUtil.show(shell, new RuntimeException("panne")));
		worker.start();
		answer(titles, "OK");
		// The worker must finish before the next answer is scheduled, or two dialogs could be
		// active at once.
		while (worker.isAlive()) {
			pause(50);
		}
		answer(titles, "Oui");
		// askQuestion returns true when Oui is pressed.
		assertTrue(MessageUtil.askQuestion(shell, "Sûr ?"));
		assertEquals("[Avertissement, Erreur, Question]", titles.toString());
	}

	@Test
	public void msgBoxDetailShowsAndHidesAndOpenReturnsTheButton() {
		final MsgBox box = new MsgBox(shell, "Titre", "Message", "Le détail");
		box.setButtonLabels(new String[] { "Un", "Deux", "Trois" });
		final List<Boolean> shown = new ArrayList<Boolean>();
		later(400, () -> {
			Shell dialog = box.getMyDialog().getShell();
			// The arrow button is the only one with the ARROW style bit, so it is the detail
			// toggle.
			Button arrow = all(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0).findFirst().get();
			Group detail = all(dialog, Group.class).get(0);
			// Records the detail visibility before the first toggle, after it and after the second
			// toggle: hidden, shown, hidden.
			shown.add(detail.getVisible());
			arrow.notifyListeners(SWT.Selection, new Event());
			shown.add(detail.getVisible());
			arrow.notifyListeners(SWT.Selection, new Event());
			shown.add(detail.getVisible());
			press(dialog, "Trois");
		});
		// open returns the zero-based index of the pressed label, so Trois in Un, Deux, Trois
		// gives 2.
		assertEquals(2, box.open());
		assertEquals(2, box.getButtonSelected());
		assertEquals("[false, true, false]", shown.toString());
		for (int key : new int[] { SWT.ESC, SWT.CR }) {
			later(400, () -> {
				Event e = new Event();
				e.keyCode = key;
				// the detail row's composite takes ESC and Enter
				all(box.getMyDialog().getShell(), Button.class).get(0).getParent().notifyListeners(SWT.KeyDown, e);
			});
			// ESC yields 1 and Enter yields 0, whatever label those indexes carry.
			assertEquals(key == SWT.ESC ? 1 : 0, box.open());
		}
	}
}
