/*
 * Checks MaskedText under two platforms, mask rules, case rules, validation colours and
 * decorations. The platform is chosen by setting os.name while each field is built and restoring
 * it right after. Edits go through insert or setText on the inner Text, and typed keys go through
 * the focused field. The masked value is then read back with literals either kept or stripped.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class MaskedTextTest extends UiTest {

	/** MaskedText reads os.name when it is built, so the platform is set around the construction. */
	private MaskedText build(String os, String mask, int valid, int caseType) {
		assertNotNull(Messages.getString("OK"));
		boolean mac = ControlsPlugin.ON_MAC; // the plug-in's own flags are read before os.name moves
		String saved = System.getProperty("os.name");
		System.setProperty("os.name", os);
		try {
			return new MaskedText(shell, SWT.BORDER, mask, valid, caseType);
		} finally {
			// Restored in finally so a failing constructor cannot leave os.name changed for other
			// tests.
			System.setProperty("os.name", saved);
			assertFalse(mac);
		}
	}

	private RGB foreground(MaskedText t) {
		return t.myText.getForeground().getRGB();
	}

	@Test
	public void offLinuxInsertsLiteralsAndValidatesOnFocusOut() {
		MaskedText t = build("Windows 10", "99-99", MaskedText.VALID_WITH_COLOR | MaskedText.VALID_FIELD_MUST_BE_COMPLETE, MaskedText.CASE_NORMAL);
		// ON_LINUX is fixed per instance when the field is built from the os.name set above.
		assertFalse(t.ON_LINUX);
		t.myText.insert("1234");
		// Off Linux the literal dash is inserted into the display, while getText returns the
		// digits only.
		assertEquals("12-34", t.myText.getText());
		assertEquals("1234", t.getText());
		t.myText.notifyListeners(SWT.FocusOut, new Event());
		// A complete field validates to status 1 with a black foreground; an incomplete one gives
		// status 2 and red.
		assertEquals(1, t.validationStatus);
		assertEquals(new RGB(0, 0, 0), foreground(t));
		t.setText("1");
		assertEquals("1", t.myText.getText());
		t.myText.notifyListeners(SWT.FocusOut, new Event());
		assertEquals(2, t.validationStatus);
		assertEquals(new RGB(255, 0, 0), foreground(t));
	}

	@Test
	public void offLinuxTypedKeysFollowTheMask() {
		MaskedText t = build("Windows 10", "A9!#", MaskedText.VALID_NOT, MaskedText.CASE_NORMAL);
		show();
		t.myText.setFocus();
		type("1");
		// A digit is refused where the mask's first character calls for a letter.
		assertEquals("", t.myText.getText());
		type("b2");
		assertEquals("b2", t.myText.getText());
		t.myText.setSelection(2);
		t.myText.insert("x");
		// The text is only "b2" here, so "x" is inserted at its end and accepted.
		assertEquals("b2x", t.myText.getText());
	}

	@Test
	public void onLinuxAnEditMustFitTheWholeMask() {
		MaskedText t = build("Linux", "99-99", MaskedText.VALID_NOT, MaskedText.CASE_NORMAL);
		assertTrue(t.ON_LINUX);
		t.myText.insert("1a");
		// On Linux an insert is checked as a whole: "1a" does not fit "99-99", so nothing is
		// inserted.
		assertEquals("", t.myText.getText());
		t.myText.insert("12-3");
		// A partial value that fits the mask so far, dash included, is accepted.
		assertEquals("12-3", t.myText.getText());
		assertEquals("123", t.getText());
	}

	@Test
	public void caseRules() {
		MaskedText upper = build("Linux", "AAA", MaskedText.VALID_NOT, MaskedText.CASE_UPPER);
		upper.myText.insert("abc");
		assertEquals("ABC", upper.getText());
		MaskedText lower = build("Windows 10", "###", MaskedText.VALID_NOT, MaskedText.CASE_LOWER);
		lower.myText.insert("AbC");
		assertEquals("abc", lower.getText());
		MaskedText noAccent = build("Linux", "####", MaskedText.VALID_NOT, MaskedText.CASE_UPPER_NO_PUNCTUATION);
		noAccent.myText.insert("été");
		// CASE_UPPER_NO_PUNCTUATION upper-cases and strips accents: "été" becomes "ETE".
		assertEquals("ETE", noAccent.getText());
	}

	@Test
	public void decorationsAndTextLimit() {
		MaskedText t = build("Linux", "##########", MaskedText.VALID_NOT, MaskedText.CASE_NORMAL);
		show();
		t.myText.insert(" ab");
		// The edit with the leading space brings up the error decoration, and setText with valid
		// text hides it again.
		assertTrue(t.controlDecorationError.isVisible());
		t.setText("ab");
		assertFalse(t.controlDecorationError.isVisible());
		t.showRequiredFieldDecorator(true);
		assertTrue(t.controlDecorationRequired.isVisible());
		t.setTextLimit(3);
		t.setText("abcdef");
		// setText obeys the text limit, so six characters become three.
		assertEquals("abc", t.getText());
	}
}
