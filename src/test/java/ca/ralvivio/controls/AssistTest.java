/*
 * Drives the completion controls on a live shell: AssistText, AssistFormSearchText, the
 * AssistantCompletionChoice fill-in dialog, MyStyledControl, StyledTextEx and CompletionCombo.
 * Some tests call the proposal methods directly on the viewer's document. Others send keys and
 * events and then read the popup, which is found as a table in another visible shell. Dialog tests
 * schedule a block with later that acts on the active shell, then open the dialog whose result
 * they check. Pauses give popups and dialogs time to appear before they are inspected.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import ca.ralvivio.controls.form.CompletionCombo;

public class AssistTest extends UiTest {

	/**
	 * Arguments come in pairs: the shown word, then the text to write. An odd count makes
	 * proposals[i + 1] go past the end of the array.
	 */
	private AssistText assist(String... proposals) {
		AssistText a = new AssistText(shell, toolkit);
		for (int i = 0; i < proposals.length; i += 2) {
			a.addCompletionProposal(proposals[i], proposals[i + 1]);
		}
		return a;
	}

	/** The proposal table of the open completion popup, or null. */
	private Table popup() {
		for (Shell s : display.getShells()) {
			// The test's own shell is skipped, so only a separate visible shell holding a Table
			// counts as the popup.
			if (s != shell && s.isVisible() && !all(s, Table.class).isEmpty()) {
				return all(s, Table.class).get(0);
			}
		}
		return null;
	}

	/** Double-clicks the proposal in the popup list. */
	private void choose(Table table, int index) {
		table.setSelection(index);
		// DefaultSelection is the event a double click or Enter raises on a table, and it is what
		// accepts a proposal.
		table.notifyListeners(SWT.DefaultSelection, new Event());
		pause(100);
	}

	@Test
	public void ctrlSpacePopsTheMatchingProposalsAndTheChoiceReplacesTheWord() {
		// Three proposals are added, two of which start with bo.
		AssistText a = assist("bonjour", "Bonjour, ", "bonsoir", "Bonsoir, ", "merci", "Merci.");
		show();
		a.setText("foo bo");
		a.getStyledText().setFocus();
		// The caret is placed at the end of "foo bo", so the word before it is bo.
		a.getStyledText().setCaretOffset(6);
		key(SWT.CTRL, ' ', ' ');
		pause(300);
		Table table = popup();
		assertNotNull(table);
		// Only bonjour and bonsoir start with bo, so merci is left out.
		assertEquals(2, table.getItemCount());
		assertEquals("bonjour", table.getItem(0).getText());
		choose(table, 0);
		// Only the word bo is replaced: "foo " plus "Bonjour, " gives 4 + 9 = 13 characters, and
		// the caret ends after them.
		assertEquals("foo Bonjour, ", a.getText());
		assertEquals(13, a.getStyledText().getCaretOffset());
	}

	@Test
	public void proposalsStartWithTheWordBeforeTheCaret() {
		AssistText a = assist("bonjour", "B", "bonsoir", "S", "merci", "M");
		a.setText("foo bo");
		// At offset 6, the word before the caret is bo, which matches two proposals.
		assertEquals(2, a.computeCompletionProposals(a.viewer, 6).length);
		a.setText("foo BONj");
		// BONj matches bonjour, which shows the comparison ignores case, and it excludes bonsoir.
		ICompletionProposal[] one = a.computeCompletionProposals(a.viewer, 8);
		assertEquals(1, one.length);
		assertEquals("bonjour", one[0].getDisplayString());
		a.setText("foo ");
		// Right after a space the word is empty, so all three proposals match.
		assertEquals(3, a.computeCompletionProposals(a.viewer, 4).length);
		a.setText("a\nme");
		// The newline also ends a word, so only me is compared and only merci matches.
		assertEquals(1, a.computeCompletionProposals(a.viewer, 4).length);
	}

	@Test
	public void applyReplacesTheWordAndPutsTheCaretAfterIt() {
		AssistText a = assist("cdx", "XYZ");
		show();
		a.setText("ab cd ef");
		// The caret sits after cd, so cd is the word that gets replaced.
		a.getStyledText().setCaretOffset(5);
		// apply is called directly, without the popup, on the viewer's document.
		a.lstProposal.get(0).apply(a.viewer.getDocument());
		assertEquals("ab XYZ ef", a.getText());
		// "ab " is 3 characters plus XYZ's 3 gives caret 6 in both cases, including when the word
		// before the caret is empty.
		assertEquals(6, a.getStyledText().getCaretOffset());
		a.setText("ab ");
		a.getStyledText().setCaretOffset(3);
		a.lstProposal.get(0).apply(a.viewer.getDocument());
		assertEquals("ab XYZ", a.getText());
		assertEquals(6, a.getStyledText().getCaretOffset());
	}

	@Test
	public void listenersFillTheVariables() {
		String[] v = BaseCompletionProposal.VARIABLE_TEXT;
		// All nine variable markers must be distinct, and none may contain another, so replacing
		// one marker cannot alter a different one.
		assertEquals(9, Arrays.stream(v).distinct().count());
		for (String x : v) {
			for (String y : v) {
				assertTrue(x == y || !x.contains(y));
			}
		}
		// v[0] appears twice, so every occurrence of a marker must be replaced, not just the
		// first.
		AssistText a = assist("nom", "Nom: " + v[0] + " " + v[BaseCompletionProposal.VARIABLE_GENDER] + " " + v[0]);
		a.addProposalListener(i -> "<V" + i + ">");
		// The second listener's output is appended after the first one's. It adds ! only for
		// variable 0 and an empty string otherwise.
		a.addProposalListener(i -> i == 0 ? "!" : "");
		show();
		a.setText("");
		a.lstProposal.get(0).apply(a.viewer.getDocument());
		// The <V2> shows that VARIABLE_GENDER is index 2, and that the empty string from the
		// second listener adds nothing.
		assertEquals("Nom: <V0>! <V2> <V0>!", a.getText());
	}

	@Test
	public void templateOpensTheFillInDialog() {
		// A ${name;###} template makes apply open a dialog with a masked field instead of writing
		// the text straight away.
		AssistText a = assist("age", "Age: ${Age;###}");
		show();
		// Annuler is the cancel button label. Cancelling must leave the text empty.
		for (String button : new String[] { "OK", "Annuler" }) {
			a.setText("");
			// The block finds the dialog as the active shell, types 42 into its field and presses
			// the button. It is scheduled before apply opens the dialog.
			later(500, () -> {
				Shell dialog = display.getActiveShell();
				MaskedText field = all(dialog, MaskedText.class).get(0);
				field.myText.insert("42");
				press(dialog, button);
			});
			a.lstProposal.get(0).apply(a.viewer.getDocument());
			// The button name is the failure message, so a failing case says which button was
			// pressed.
			assertEquals(button, button.equals("OK") ? "Age: 42" : "", a.getText());
		}
	}

	/** Sends a key press to the field's text; false when the key was taken, not typed. */
	private boolean keyDown(AssistFormSearchText a, int keyCode, char character, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		// The event goes to the text control itself. A listener that consumes the key sets doit to
		// false, which is what the return value reports.
		a.getTextControl().notifyListeners(SWT.KeyDown, e);
		pause(300);
		return e.doit;
	}

	@Test
	public void assistFormSearchTextAssistsInTheFieldAndItsButtonSearches() {
		// The search field is built with a mask argument, and completion proposals are added to it
		// like in AssistText.
		AssistFormSearchText a = new AssistFormSearchText(shell, toolkit, MaskedText.toLength('#', 40));
		a.addCompletionProposal("bonjour", "Bonjour monde");
		a.addCompletionProposal("bonsoir", "Bonsoir");
		a.addCompletionProposal("merci", "Merci");
		// The one-element array receives the text seen when the search button fires.
		final String[] searched = new String[1];
		a.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				searched[0] = a.getText();
			}
		});
		show();
		a.setFocus();
		type("bo");
		// Xvfb adds a mouse button to the state of posted keys, and posted keys miss the field
		// once the popup is open, so keys are sent with the exact mask a keyboard gives
		assertFalse(keyDown(a, ' ', ' ', SWT.CTRL));
		// Ctrl+Space only opens the popup; it inserts no space.
		assertEquals("bo", a.getText());
		Table table = popup();
		assertNotNull(table);
		// As in AssistText, only the two proposals starting with bo are listed.
		assertEquals(2, table.getItemCount());
		// Escape closes the popup and leaves the text; Down and Enter choose the second proposal
		keyDown(a, SWT.ESC, SWT.ESC, 0);
		assertNull(popup());
		assertEquals("bo", a.getText());
		keyDown(a, ' ', ' ', SWT.CTRL);
		// ARROW_DOWN sends no character, so the event's character is set to zero.
		keyDown(a, SWT.ARROW_DOWN, '\0', 0);
		// Enter is consumed and writes the chosen proposal. It replaces bo with Bonsoir and places
		// the caret at 7, the end of that word.
		assertFalse(keyDown(a, SWT.CR, SWT.CR, 0));
		assertEquals("Bonsoir", a.getText());
		assertEquals(7, a.getCaretPosition());
		// A Selection event sent to the inner button is what triggers the search listener added
		// above.
		a.myButton.myButton.notifyListeners(SWT.Selection, new Event());
		assertEquals("Bonsoir", searched[0]);
		// a real right click on the field opens the proposals too (the only match is inserted),
		// and typing goes on in the field
		a.setText("");
		type("me");
		// Button 3 is a right click. With me typed, merci is the only match, so its text Merci is
		// inserted directly.
		realClick(a.getTextControl(), 3);
		type(" bien");
		// The typed " bien" lands after Merci, so focus and caret stay in the field after the
		// right-click insertion.
		assertEquals("Merci bien", a.getText());
	}

	@Test
	public void assistFormSearchTextTakesTheIntroColour() {
		org.eclipse.swt.graphics.Color green = new org.eclipse.swt.graphics.Color(display, 0, 200, 0);
		// setColorAtIntro is static, so it affects fields created after it, including the one
		// below.
		AssistFormSearchText.setColorAtIntro(green);
		AssistFormSearchText a = new AssistFormSearchText(shell, toolkit, "####");
		// RGB values are compared because the field may hold a different Color object with the
		// same value.
		assertEquals(green.getRGB(), a.theColor.getRGB());
	}

	@Test
	public void fillInDialogKinds() {
		// Each row pairs a template with its variable name. The last row has no variable name,
		// because a bare ${abc} has no dialog kind to inspect.
		String[][] cases = { { "${Age;###} ans", "Age" }, { "${Sexe;M/F}", "Sexe" }, { "${d;date}", "d" }, { "x ${abc} y", null } };
		for (String[] c : cases) {
			// The first and last constructor arguments are null here, so these cases use no nested
			// proposals.
			final AssistantCompletionChoice choice = new AssistantCompletionChoice(null, shell, c[0], null);
			final Object[] seen = new Object[1];
			final boolean[] allChoicesShow = { false };
			// The block inspects the dialog according to the template kind, then presses OK in
			// every case.
			later(400, () -> {
				Shell dialog = display.getActiveShell();
				if (c[0].contains("###")) {
					all(dialog, MaskedText.class).get(0).myText.insert("42");
				} else if (c[0].contains("M/F")) {
					org.eclipse.swt.widgets.List list = all(dialog, org.eclipse.swt.widgets.List.class).get(0);
					seen[0] = list.getItems();
					// All choices count as visible when the list's client area is at least as tall
					// as its item count times its item height.
					allChoicesShow[0] = list.getClientArea().height >= list.getItemCount() * list.getItemHeight();
				} else if (c[0].contains("date")) {
					seen[0] = all(dialog, DateText.class).size();
				}
				press(dialog, "OK");
			});
			// 0 is the return code of open() when the OK button closes the dialog.
			assertEquals(0, choice.open());
			if (c[0].contains("###")) {
				assertEquals("42 ans", choice.getTextToWrite());
			} else if (c[0].contains("M/F")) {
				assertArrayEquals(new String[] { "M", "F" }, (String[]) seen[0]);
				assertTrue(allChoicesShow[0]);
				// OK with no selection made still writes M, the first choice.
				assertEquals("M", choice.getTextToWrite());
			} else if (c[0].contains("date")) {
				assertEquals(1, seen[0]);
			} else {
				// A template without a kind is written unchanged.
				assertEquals("x ${abc} y", choice.getTextToWrite());
			}
		}
	}

	@Test
	public void nestedTemplateChoices() {
		// The nested proposal is looked up by its shown word, poids, which the template refers to
		// as $poids.
		ICompletionProposalHibernate sub = () -> new String[] { "poids", "${Kg;###} kg" };
		// The first run passes a list holding the proposal and the second passes null, so the same
		// template is checked with and without a resolvable reference.
		for (List<ICompletionProposalHibernate> proposals : Arrays.asList(Arrays.asList(sub), (List<ICompletionProposalHibernate>) null)) {
			// The choice list is normal/lourd, and lourd carries the reference :$poids.
			final AssistantCompletionChoice choice = new AssistantCompletionChoice(null, shell, "Poids: ${P;normal/lourd:$poids}", proposals);
			later(400, () -> {
				Shell dialog = display.getActiveShell();
				org.eclipse.swt.widgets.List list = all(dialog, org.eclipse.swt.widgets.List.class).get(0);
				if (proposals != null) {
					// This inner block is scheduled before the selection and the OK press, so it
					// is already pending whichever of the two opens the nested dialog.
					later(400, () -> {
						Shell nested = display.getActiveShell();
						all(nested, MaskedText.class).get(0).myText.insert("90");
						press(nested, "OK");
					});
				}
				// Index 1 selects lourd. The Selection event is sent because setSelection alone
				// raises none.
				list.setSelection(1);
				list.notifyListeners(SWT.Selection, new Event());
				press(dialog, "OK");
			});
			assertEquals(0, choice.open());
			// Without proposals, only lourd is written. With them, the nested template adds 90 kg
			// right after it.
			assertEquals(proposals == null ? "Poids: lourd" : "Poids: lourd90 kg", choice.getTextToWrite());
		}
	}

	@Test
	public void styledControlHighlightsBracketsAndValues() throws Exception {
		// The empty value is ignored, and M produces a single range of length 1 at offset 0.
		StyleRange[] r = MyStyledControl.getStyleRangesList("M et 42", Arrays.asList("", "M"));
		assertEquals(1, r.length);
		assertEquals(0, r[0].start);
		assertEquals(1, r[0].length);
		// The parenthesis in "Dr (x" is matched literally, and the range starts at 3, after "Le ".
		r = MyStyledControl.getStyleRangesList("Le Dr (x est là", Arrays.asList("Dr (x"));
		assertEquals(1, r.length);
		assertEquals(3, r[0].start);
		// A null value list gives no ranges at all.
		assertEquals(0, MyStyledControl.getStyleRangesList("abc", null).length);
		// an instance of the caller's own works before the shared one was ever made
		java.lang.reflect.Field shared = MyStyledControl.class.getDeclaredField("myControl");
		// The static myControl field is cleared by reflection so the next call runs as if no
		// shared instance had been made yet.
		shared.setAccessible(true);
		shared.set(null, null);
		StyledText st = new MyStyledControl().getMyStyledText(shell, "a [bc] d");
		// In "a [bc] d" only the bracketed text is styled: b is at offset 3 and the range covers
		// the 2 letters, not the brackets.
		assertEquals(1, st.getStyleRanges().length);
		assertEquals(3, st.getStyleRanges()[0].start);
		assertEquals(2, st.getStyleRanges()[0].length);
		assertFalse(st.getEditable());
	}

	@Test
	public void styledTextExOffersItsWords() {
		// StyledTextEx comes with its own text and word list, so no proposals are added here.
		StyledTextEx ex = new StyledTextEx(shell, SWT.NONE);
		show();
		ex.widgetStyledText.setFocus();
		// The caret is put right after the first four letters of the text.
		ex.widgetStyledText.setCaretOffset(4);
		key(SWT.CTRL, ' ', ' ');
		pause(300);
		Table table = popup();
		assertEquals(3, table.getItemCount());
		assertEquals("html", table.getItem(1).getText());
		choose(table, 1);
		// html is inserted at offset 4 and the letters before the caret stay in place.
		assertEquals("Thishtml is the StyledTghfghfgext widget.", ex.getText());
		assertEquals(ex.getText(), ex.getFormatedText());
		// Typing < brings the popup back with three items without Ctrl+Space.
		type("<");
		pause(800);
		assertEquals(3, popup().getItemCount());
	}

	@Test
	public void completionComboCompletesToTheFirstItem() {
		CompletionCombo combo = new CompletionCombo(shell, toolkit);
		for (String name : new String[] { "LAVAL", "MONTREAL" }) {
			// The proxy answers getText with the town name and returns null for every other
			// method.
			combo.addItem((CompletionCombo.ICompletionComboItem) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { CompletionCombo.ICompletionComboItem.class }, (p, m, args) -> m.getName().equals("getText") ? name : null));
		}
		show();
		combo.getMyCombo().setFocus();
		// The typed mo completes to MONTREAL, with letters upper-cased.
		type("mo");
		assertEquals("MONTREAL", combo.getText());
		// The selection runs from 2 to 8, covering the completed part after the two typed letters,
		// so further typing replaces it.
		assertEquals(new org.eclipse.swt.graphics.Point(2, 8), combo.getMyCombo().getSelection());
		assertEquals("MONTREAL", combo.getSelectedItem().getText());
		assertNotNull(combo.findItem("LAVAL"));
		// The field is cleared before typing x, so the letter that matches no item starts from an
		// empty field.
		combo.setText("");
		type("x");
		// A letter matching no item is still typed and upper-cased, but no item is selected.
		assertEquals("X", combo.getText());
		assertNull(combo.getSelectedItem());
	}
}
