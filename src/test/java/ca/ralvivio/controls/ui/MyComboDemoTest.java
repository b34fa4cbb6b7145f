/*
 * Runs MyCombo's demo main under DemoRunner.output. It records each combo's starting text and item
 * count, picks a route item, closes the window, and then checks the last two lines the demo
 * printed.
 */
package ca.ralvivio.controls.ui;

import static org.junit.Assert.*;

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
		// A one-element array lets the lambda hand its result out of the UI call.
		final String[] state = new String[1];
		String out = DemoRunner.output(() -> MyCombo.main(new String[0]), demo -> {
			state[0] = demo.ui(() -> {
				List<Combo> combos = UiTest.all(demo.shell, Combo.class);
				StringBuilder s = new StringBuilder();
				for (Combo c : combos) {
					s.append(c.getText()).append('/').append(c.getItemCount()).append(' ');
				}
				Combo route = combos.get(1);
				// the pointer moves over the open list, then picks the item
				route.notifyListeners(SWT.MouseMove, new Event());
				route.select(route.indexOf("injection, intramusculaire"));
				demo.shell.close();
				return s.toString().trim();
			});
		});
		// Each combo gives "text/count", space separated; for example the first starts on "pilule"
		// with 149 items.
		assertEquals("pilule/149 per OS/243 S/O/53", state[0]);
		// \R matches any line break, so the split does not depend on the platform separator; only
		// the last two lines are checked.
		String[] lines = out.split("\\R");
		assertEquals("93166", lines[lines.length - 2]);
		assertEquals("pilule injection, intramusculaire", lines[lines.length - 1].trim());
	}
}
