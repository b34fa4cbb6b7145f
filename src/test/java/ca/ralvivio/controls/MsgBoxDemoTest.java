/*
 * Runs MsgBox's own main as a separate program through DemoRunner. It waits for its dialog to
 * become active, fills its first two text fields and presses one named button. It then compares
 * the lines the program printed once it ended.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class MsgBoxDemoTest {

	@Test
	public void demoPrintsTheFieldsAndTheButton() throws Exception {
		String out = DemoRunner.output(() -> MsgBox.main(new String[0]), demo -> {
			// Polls for up to about five seconds, in 50 ms steps, until the dialog is active on
			// the program's display.
			for (int i = 0; i < 100 && demo.ui(() -> demo.display.getActiveShell()) == null; i++) {
				java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
			}
			// All widget work happens inside one ui call, so it runs on the program's own UI
			// thread.
			demo.ui(() -> {
				Shell dialog = demo.display.getActiveShell();
				assertEquals("Titre du message", dialog.getText());
				List<Text> texts = UiTest.all(dialog, Text.class);
				texts.get(0).setText("M1");
				texts.get(1).setText("ID2");
				for (Button b : UiTest.all(dialog, Button.class)) {
					if (b.getText().equals("Laisses-moi y penser")) {
						b.notifyListeners(SWT.Selection, new Event());
						break;
					}
				}
				return null;
			});
		});
		// Splitting on any line break sequence keeps the check independent of the platform's line
		// ending.
		assertArrayEquals(new String[] { "M11", "ID21", "1" }, out.trim().split("\\R"));
	}
}
