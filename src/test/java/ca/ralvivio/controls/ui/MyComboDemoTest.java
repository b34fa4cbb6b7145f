package ca.ralvivio.controls.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

import ca.ralvivio.controls.DemoRunner;
import ca.ralvivio.controls.UiTest;

public class MyComboDemoTest {

	@Test
	public void demoStartsOnItsDefaultsAndPrintsEachChoice() throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			final DemoRunner demo = new DemoRunner(() -> MyCombo.main(new String[0]));
			String state = demo.ui(() -> {
				List<Combo> combos = UiTest.all(demo.shell, Combo.class);
				StringBuilder s = new StringBuilder();
				for (Combo c : combos) {
					s.append(c.getText()).append('/').append(c.getItemCount()).append(' ');
				}
				Combo route = combos.get(1);
				int im = route.indexOf("injection, intramusculaire");
				// the pointer moves over the open list, then picks the item
				route.notifyListeners(SWT.MouseMove, new Event());
				route.select(im);
				return s.toString().trim();
			});
			assertEquals("pilule/149 per OS/243 S/O/53", state);
			demo.ui(() -> {
				demo.shell.close();
				return null;
			});
			demo.thread.join(5000);
		} finally {
			System.setOut(saved);
		}
		String[] lines = out.toString().split("\\R");
		assertEquals("93166", lines[lines.length - 2]);
		assertEquals("pilule injection, intramusculaire", lines[lines.length - 1].trim());
	}
}
