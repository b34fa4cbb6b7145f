/*
 * Tests MyCombo, which shows its items through a label provider and a display predicate while
 * keeping the full item list. It covers selection and the default, listener notifications,
 * autocomplete, first-letter selection in CREAD_ONLY mode, search filtering, removal and the
 * static code-formatting helpers. combo() builds one on the shared shell and logs every Modify and
 * Selection it fires into events, so tests can compare the order of notifications. Tests that type
 * call show and setFocus first; keystroke instead delivers a key straight to the listeners.
 */
package ca.ralvivio.controls.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.junit.Test;

import ca.ralvivio.controls.UiTest;

public class MyComboTest extends UiTest {
	/**
	 * Tests clear this before counting, and assertions compare both the order and the number of
	 * entries.
	 */
	private final List<String> events = new ArrayList<String>();

	private MyCombo<String> combo(int style, String... items) {
		MyCombo<String> c = new MyCombo<String>(shell, style);
		c.setItems(Arrays.asList(items));
		c.addListener(SWT.Modify, e -> events.add("Modify"));
		c.addListener(SWT.Selection, e -> events.add("Selection"));
		return c;
	}

	private List<String> shown(MyCombo<String> c) {
		// Reads the SWT Combo's own strings, so it shows labels after filtering, not the items.
		return Arrays.asList(((Combo) c.getControl()).getItems());
	}

	@Test
	public void labelsDisplayPredicateAndDefaultSelection() {
		MyCombo<String> c = new MyCombo<String>(shell, SWT.NONE);
		c.setLabelProvider(s -> "<" + s + ">");
		c.setDisplayPredicate(s -> !s.equals("B"));
		c.setItems(Arrays.asList("A", "B", "C"));
		// B is hidden by the predicate yet getItemCount still gives 3: it counts items, not
		// displayed entries.
		assertEquals(Arrays.asList("<A>", "<C>"), shown(c));
		assertEquals(3, c.getItemCount());
		assertFalse(c.maybeVisible("B"));
		assertTrue(c.maybeVisible("C"));
		c.setDefaultSelection("A");
		// Setting the default also selects it.
		assertEquals("A", c.getSelection());
		assertEquals("<A>", c.getText());
		c.addListener(SWT.Modify, e -> events.add("Modify"));
		c.addListener(SWT.Selection, e -> events.add("Selection"));
		c.select("C");
		// One select fires Modify, then Selection.
		assertEquals(Arrays.asList("Modify", "Selection"), events);
		c.select("Z");
		// "Z" is not an item, so select falls back to the default "A".
		assertEquals("A", c.getSelection());
		c.select("B");
		// An item hidden by the display predicate can still be selected, and its label then shows
		// as the text.
		assertEquals("B", c.getSelection());
		assertEquals("<B>", c.getText());
		try {
			// A String equal to "A" but a different object is rejected, so the default must be the
			// very item instance.
			c.setDefaultSelection(new String("A"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// an unknown item selects the default without a word
		events.clear();
		c.selectNoNotify("Z");
		assertEquals("A", c.getSelection());
		assertEquals(Arrays.asList(), events);
		// a listener removed for Modify still hears Selection; removed for both, nothing
		Listener heard = e -> events.add("heard");
		c.addListener(SWT.Modify, heard);
		c.addListener(SWT.Selection, heard);
		c.removeListener(SWT.Modify, heard);
		c.select("C");
		assertEquals(Arrays.asList("Modify", "Selection", "heard"), events);
		c.removeListener(SWT.Selection, heard);
		events.clear();
		c.select("A");
		assertEquals(Arrays.asList("Modify", "Selection"), events);
	}

	/**
	 * One keystroke as the combo receives it: the key press, then the text it makes (GTK sends
	 * posted keys twice under Xvfb, so event counts use this).
	 */
	private void keystroke(MyCombo<String> c, char ch, String text) {
		Event key = new Event();
		key.character = ch;
		c.getControl().notifyListeners(SWT.KeyDown, key);
		// setText after the KeyDown produces the text change the combo reacts to.
		c.setText(text);
	}

	@Test
	public void autocompleteCompletesAndNotifiesOnce() {
		MyCombo<String> c = combo(SWT.NONE, "capsule", "comprimé", "crème");
		c.setAutoComplete(true);
		show();
		c.setFocus();
		type("cr");
		// "cr" completes to the first item starting with it, and the added "ème" is left selected
		// (Point(2, 5)), so the next key replaces it.
		assertEquals("crème", c.getText());
		assertEquals(new Point(2, 5), ((Combo) c.getControl()).getSelection());
		assertEquals("crème", c.getSelection());
		c.setText("");
		((Combo) c.getControl()).setSelection(new Point(0, 0));
		events.clear();
		// "c" completes to capsule, the first match in list order, with exactly one Modify and one
		// Selection.
		keystroke(c, 'c', "c");
		assertEquals("capsule", c.getText());
		assertEquals(Arrays.asList("Modify", "Selection"), events);
		((Combo) c.getControl()).setSelection(new Point(1, 1));
		// With the caret after "c", "cx" matches no item, so the text stays as typed and nothing
		// is selected.
		keystroke(c, 'x', "cx");
		assertEquals("cx", c.getText());
		assertNull(c.getSelection());
		// a text emptied after a key, by Tab, Enter or setText, is not completed again
		for (int detail : new int[] { SWT.TRAVERSE_TAB_NEXT, SWT.TRAVERSE_RETURN, SWT.NONE }) {
			// "x" matches no item; Tab or Enter then empties the text, and the NONE round empties
			// it through setText. Either way the empty text must stay empty.
			keystroke(c, 'x', "x");
			Event leave = new Event();
			leave.detail = detail;
			c.getControl().notifyListeners(SWT.Traverse, leave);
			if (detail == SWT.NONE) {
				c.setText("");
			}
			assertEquals("", c.getText());
			assertNull(c.getSelection());
		}
	}

	@Test
	public void creadOnlySelectsByFirstLetter() {
		// A key picks the first item beginning with that letter; a letter no item starts with
		// leaves the text as it was.
		MyCombo<String> c = combo(MyCombo.CREAD_ONLY, "capsule", "comprimé", "crème");
		show();
		c.setFocus();
		type("c");
		assertEquals("capsule", c.getText());
		assertEquals("capsule", c.getSelection());
		type("x");
		assertEquals("capsule", c.getText());
	}

	@Test
	public void searchFiltersOnlyWhenDoitAndEnterSelects() {
		MyCombo<String> c = combo(SWT.NONE, "comprimé", "capsule", "crème", "gel");
		final boolean[] allowed = { false };
		// doit decides whether typed text filters at all; evaluate decides which items stay.
		c.setSearchPredicate(new MyCombo.SearchPredicate<String>() {
			public boolean doit(String text) {
				return allowed[0];
			}

			public boolean evaluate(String text, String item) {
				return item.contains(text);
			}
		});
		show();
		keystroke(c, 'l', "gel");
		// doit is false, so all four entries stay shown.
		assertEquals(4, c.getDisplayItemCount());
		allowed[0] = true;
		keystroke(c, 'l', "gel");
		// With doit true, only items containing "gel" stay.
		assertEquals(Arrays.asList("gel"), shown(c));
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = '\r';
		// Enter selects the one shown item and restores the full list of 4.
		c.getControl().notifyListeners(SWT.KeyDown, enter);
		assertEquals("gel", c.getSelection());
		assertEquals(4, c.getDisplayItemCount());
		keystroke(c, 'e', "me");
		// "me" is found inside crème, so the match is by contains, not by prefix.
		assertEquals(Arrays.asList("crème"), shown(c));
		c.getControl().notifyListeners(SWT.KeyDown, enter);
		// "zz" matches nothing, so the selection is null, and the Enter traversal that follows
		// clears the text.
		c.setText("zz");
		assertNull(c.getSelection());
		Event leave = new Event();
		leave.detail = SWT.TRAVERSE_RETURN;
		c.getControl().notifyListeners(SWT.Traverse, leave);
		assertEquals("", c.getText());
	}

	@Test
	public void removeAndRemoveAllKeepTheLabelsInStep() {
		MyCombo<String> c = combo(SWT.NONE, "ALPHA", "B", "C");
		// Removing an item also removes its label, so later selection and the shown list stay
		// aligned.
		c.remove("ALPHA");
		c.select("B");
		assertEquals("B", c.getSelection());
		assertEquals(Arrays.asList("B", "C"), shown(c));
		c.setAutoComplete(true);
		c.removeAll();
		c.add("GAMMA");
		show();
		c.setFocus();
		type("a");
		// GAMMA does not start with "a", so the text stays as typed.
		assertEquals("a", c.getText());
		// Backspace erases the "a" so typing starts again from empty.
		key(0, SWT.BS, '\b');
		type("ga");
		// "ga" completes to GAMMA, so prefix matching ignores case.
		assertEquals("GAMMA", c.getText());
	}

	@Test
	public void codesAndThePackedId() {
		// The second argument chooses the wording: 0 and 1 give different texts for the same code.
		assertEquals("comprimé per OS ", MyCombo.formatText(193174, 0));
		assertEquals("tablet per OS ", MyCombo.formatText(193174, 1));
		assertEquals(27107000, MyCombo.getNewRouteId(6));
		assertEquals(MyCombo.MyOrderableDrugForm.TAB, MyCombo.MyOrderableDrugForm.getDrugForm(174));
		// An id with no form gives SO_NA rather than null.
		assertEquals(MyCombo.MyOrderableDrugForm.SO_NA, MyCombo.MyOrderableDrugForm.getDrugForm(99999));
		assertEquals(MyCombo.MyOrderableDrugForm.PILL.getId(), MyCombo.getNewFormatId(0));
		assertEquals(229218, MyCombo.getNewFormatId(21));
		assertEquals("pilule", MyCombo.formatText(0, 0));
		assertTrue(MyCombo.formatText(27107200, 0).endsWith(MyCombo.MyHumanSubstanceAdministrationSite.OS.description(0)));
	}
}
