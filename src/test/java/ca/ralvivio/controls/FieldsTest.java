/*
 * Exercises the input controls of the library: MoneyText, the form wrappers, the spinner, combo
 * and label, radio and group registries, FormButton, IMCGraph and IconGetter. Most tests build
 * widgets on the shared shell and then either type into the focused control or call its setters.
 * Typed input goes through the key filters, while insert and setText go through modify checks.
 * Results are read back through each wrapper's getText or its public inner widget.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ca.ralvivio.controls.form.FormButton;
import ca.ralvivio.controls.form.FormCombo;
import ca.ralvivio.controls.form.FormDateText;
import ca.ralvivio.controls.form.FormGroup;
import ca.ralvivio.controls.form.FormLabel;
import ca.ralvivio.controls.form.FormMaskedText;
import ca.ralvivio.controls.form.FormRadio;
import ca.ralvivio.controls.form.FormSearchText;
import ca.ralvivio.controls.form.FormSpinner;
import ca.ralvivio.controls.form.FormText;
import ca.ralvivio.controls.form.FormTextDecimal;

public class FieldsTest extends UiTest {

	@Test
	public void moneyTextPadsAndTurnsCommaIntoPoint() {
		MoneyText money = new MoneyText(shell, SWT.BORDER);
		Text other = new Text(shell, SWT.BORDER);
		show();
		// Typing only reaches the control that has focus, so the inner Text is focused before each
		// typing run.
		money.myText.setFocus();
		type(".5");
		// Leaving the field pads the value: ".5" becomes "0.50".
		leave(other);
		assertEquals("0.50", money.getText());
		money.myText.setFocus();
		// The comma is turned into a point as it is typed, giving "1.5".
		type("1,5");
		assertEquals("1.5", money.getText());
		// x is refused, the comma is dropped because a point is already there, 6 is taken and 7 is
		// refused past two decimals, leaving "1.56".
		type("x,67");
		assertEquals("1.56", money.getText());
		money.setText("");
		// Typed digits stop after eight, so the ninth key is refused.
		type("123456789");
		assertEquals("12345678", money.getText());
	}

	@Test
	public void moneyTextTakesItsOwnDecimalCount() {
		// Built with eight digits and three decimals, as the traces below show.
		MoneyText money = new MoneyText(shell, SWT.BORDER, 8, 3);
		show();
		money.myText.setFocus();
		type("1234");
		money.myText.setSelection(1);
		// Placing the point after "1" leaves three decimals, which fits: "1.234".
		type(".");
		assertEquals("1.234", money.getText());
		money.setText("12345");
		money.myText.setSelection(1);
		// A point after "1" in "12345" would leave four decimals, more than three, so it is
		// refused and the text stays "12345".
		type(".");
		assertEquals("12345", money.getText());
	}

	@Test
	public void formTextLimitsAndSelectsAllAndDecimalReadsZero() {
		FormText text = new FormText(shell, toolkit, SWT.BORDER);
		FormTextDecimal decimal = new FormTextDecimal(shell, toolkit);
		show();
		text.setTextLimit(3);
		// The limit also clips text set from code, not only typed text.
		text.setText("abcdef");
		assertEquals("abc", text.getText());
		decimal.setFocus();
		// Gaining focus selects the whole text; the pause lets that selection happen before it is
		// measured.
		text.setFocus();
		pause(50);
		assertEquals(3, text.getSelection().y - text.getSelection().x);
		// An empty decimal field reads as "0".
		assertEquals("0", decimal.getText());
		decimal.setFocus();
		// The leading point and the letter are refused and the comma becomes a point, so ".1a2,3"
		// yields "12.3".
		type(".1a2,3");
		assertEquals("12.3", decimal.getText());
		decimal.myText.setText("");
		decimal.myText.insert("4,5");
		assertEquals("4.5", decimal.getText());
		// Inserting "1.5" after "4.5" would create a second point, so the insert is refused.
		decimal.myText.insert("1.5");
		assertEquals("4.5", decimal.getText());
	}

	@Test
	public void formMaskedAndDateTexts() {
		FormMaskedText masked = new FormMaskedText(shell, toolkit, "999-999", SWT.NONE);
		FormDateText date = new FormDateText(shell, toolkit);
		show();
		masked.myText.insert("123-456");
		// getText drops the mask's literal dash.
		assertEquals("123456", masked.getText());
		// Eight digits are shown with dashes inserted after the year and month parts.
		date.setText("20240305");
		assertEquals("2024-03-05", date.myText.getText());
		assertEquals(5, date.getDate().get(java.util.Calendar.DAY_OF_MONTH));
		final int[] paints = new int[1];
		date.addPaintListener(e -> paints[0]++);
		date.setVisible(false);
		date.redraw();
		pause(100);
		// A hidden date field gets no paint event from redraw within the pause.
		assertEquals(0, paints[0]);
	}

	@Test
	public void formSearchTextButtonRunsTheSearch() {
		FormSearchText search = new FormSearchText(shell, toolkit, "##########");
		final String[] found = new String[1];
		search.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				found[0] = search.getText();
			}
		});
		show();
		search.setText("dupont");
		// Firing Selection on the inner button runs the search listener with the field's current
		// text.
		search.myButton.myButton.notifyListeners(SWT.Selection, new Event());
		assertEquals("dupont", found[0]);
		assertEquals("...", search.myButton.getText());
	}

	@Test
	public void spinnerComboAndLabel() {
		FormSpinner spinner = new FormSpinner(shell, toolkit);
		spinner.setMinMax(200, 300);
		assertEquals(200, spinner.mySpinner.getMinimum());
		assertEquals(300, spinner.mySpinner.getMaximum());
		spinner.setValue(500);
		// A value above the maximum is clamped to 300.
		assertEquals(300, spinner.getValue());
		spinner.setDigits(1);
		assertEquals(1, spinner.getDigits());

		FormCombo combo = new FormCombo(shell, SWT.READ_ONLY, toolkit);
		combo.setItems(new String[] { "un", "deux" });
		combo.select(1);
		assertEquals("deux", combo.getText());
		assertEquals(2, combo.getItemCount());

		Color green = new Color(display, 0, 128, 0);
		// The intro colour is class-wide and applies to labels created after it is set.
		FormLabel.setColorAtIntro(green);
		FormLabel label = new FormLabel(shell, "Nom", SWT.NONE, toolkit);
		assertEquals(new RGB(0, 128, 0), label.myLabel.getForeground().getRGB());
		// A colour set on one label overrides the intro colour for that label.
		label.setColorForeground(display.getSystemColor(SWT.COLOR_RED));
		assertEquals(new RGB(255, 0, 0), label.myLabel.getForeground().getRGB());
		assertEquals("Nom", label.getText());
	}

	@Test
	public void radiosAndGroupsJoinTheirListsAndLeaveThemOnDispose() {
		FormGroup group = new FormGroup(shell, "Sexe", SWT.NONE, toolkit);
		FormRadio radio = new FormRadio(group, "M", SWT.RADIO, toolkit);
		// Groups and radios join class-wide lists when built.
		assertTrue(FormGroup.getListGroups().contains(group));
		assertTrue(FormRadio.getListRadios().contains(radio));
		assertEquals("Sexe", group.getText());
		show();
		FormRadio gone = new FormRadio(shell, "F", SWT.RADIO, toolkit);
		// A radio disposed before the Tab key must already be gone from the list, or the redraw
		// would touch a disposed widget.
		gone.dispose();
		// Tab redraws the live radios and groups and skips the disposed ones.
		radio.setFocus();
		key(0, SWT.TAB, '\t');
		group.dispose();
		assertFalse(FormGroup.getListGroups().contains(group));
		// Disposing the group also takes its child radio out of the radio list.
		assertFalse(FormRadio.getListRadios().contains(radio));
	}

	@Test
	public void formButtonColoursImageAndWidth() {
		FormButton button = new FormButton(shell, "OK", SWT.PUSH, toolkit);
		// A new button starts with the class-wide foreground colour.
		assertEquals(FormButton.getColorForeground().getRGB(), button.getRGB());
		button.setActiveForegroundColor(new RGB(10, 20, 30));
		assertEquals(new RGB(10, 20, 30), button.getRGB());
		Image icon = new Image(display, 8, 8);
		button.setImage(icon);
		// The image is handed to the inner SWT button unchanged.
		assertSame(icon, button.myButton.getImage());
		FormButton.setIsMac(false);
		FontData fd = shell.getFont().getFontData()[0];
		fd.setHeight(12);
		button.setFont(new org.eclipse.swt.graphics.Font(display, fd));
		assertEquals(133, FormButton.STANDARD_BUTTON_WIDTH);
		FormButton.setIsMac(false);
		assertEquals(100, FormButton.getStandardButtonWidth());
		show();
		button.setEnabled(false);
		// Disabling the wrapper disables the inner SWT button too.
		assertFalse(button.myButton.getEnabled());
	}

	@Test
	public void imcGraphShowsTheValueOrTheMessage() throws Exception {
		IMCGraph graph = new IMCGraph(shell, toolkit);
		show();
		// imc and boolIsOutOfGraph are private, so they are read by reflection.
		Field imc = IMCGraph.class.getDeclaredField("imc");
		Field out = IMCGraph.class.getDeclaredField("boolIsOutOfGraph");
		imc.setAccessible(true);
		out.setAccessible(true);
		graph.setImc(70, 170, 24.22);
		// The value is kept as text rounded to one decimal: 24.22 becomes "24.2".
		assertEquals("24.2", imc.get(graph));
		assertFalse((Boolean) out.get(graph));
		graph.setImc(30, 170, 10.4);
		// A value of 10.4 falls outside the graph and sets the out-of-graph flag.
		assertTrue((Boolean) out.get(graph));
		pause(100);
	}

	@Test
	public void iconGetterCachesImagesAndStreams() throws Exception {
		Image a = IconGetter.getIcon(display, "imc2.jpg");
		// A second request for the same name returns the cached instance.
		assertSame(a, IconGetter.getIcon(display, "imc2.jpg"));
		a.dispose();
		Image b = IconGetter.getIcon(display, "imc2.jpg");
		// Once the cached image is disposed, the next request loads a new one.
		assertNotSame(a, b);
		assertFalse(b.isDisposed());
		// each caller reads the whole file from its own stream
		InputStream s = IconGetter.getStream("imc2.jpg");
		InputStream t = IconGetter.getStream("imc2.jpg");
		byte[] read = s.readAllBytes();
		assertTrue(read.length > 0);
		assertArrayEquals(read, t.readAllBytes());
		// An unknown resource name yields null rather than an exception.
		assertNull(IconGetter.getStream("none.gif"));
		IconGetter.disposeAllIcon();
		// disposeAllIcon disposes the images held in the cache.
		assertTrue(b.isDisposed());
	}
}
