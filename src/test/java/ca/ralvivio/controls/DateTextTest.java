/*
 * Exercises DateText on a live shell: conversion between calendar and text, the one-letter
 * shortcuts, completion and validation on focus loss, the right-click menu and the calendar
 * dialog. The static fields dateIdem and defaultDate are shared state that the tests set and then
 * rely on. The dialog tests schedule a block with later that reads the active shell, then open the
 * calendar with a key or a double click. The texts collected inside the block are checked once the
 * dialog is gone. find and timerThreads help locate dialog widgets and count timer threads.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ru.nlmk.swt.controls.TSpeedButton;

public class DateTextTest extends UiTest {

	@Test
	public void setDateThenGetDate() {
		DateText d = new DateText(shell, SWT.BORDER);
		d.setDate(new GregorianCalendar(2024, Calendar.MARCH, 5));
		// The field shows the date with dashes, while setText below takes the same date without
		// them.
		assertEquals("2024-03-05", d.myText.getText());
		Calendar c = d.getDate();
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
		assertFalse(d.isFutur());
		// A null date clears the field, so getDate returns null too.
		d.setDate(null);
		assertNull(d.getDate());
		d.setText("20990101");
		// isFutur judges the typed text directly, without a focus change.
		assertTrue(d.isFutur());
	}

	@Test
	public void letterShortcuts() {
		DateText d = new DateText(shell, SWT.BORDER);
		show();
		d.myText.setFocus();
		// Each row gives a start date, a key and the expected text. For example, w on 2024-01-31
		// gives 2024-02-29, because the month is clamped to the end of February in a leap year. z
		// on 2024-03-01 goes back one day onto the leap day, and x on 2024-12-31 crosses into
		// 2025.
		String[][] cases = { { "20240131", "w", "2024-02-29" }, { "20240315", "q", "2024-02-15" }, { "20240315", "h", "2024-03-31" },
				{ "20240315", "m", "2024-03-01" }, { "20240315", "s", "2024-03-22" }, { "20240315", "a", "2024-03-08" },
				{ "20240301", "z", "2024-02-29" }, { "20241231", "x", "2025-01-01" } };
		for (String[] c : cases) {
			d.setText(c[0]);
			type(c[1]);
			// The key is the failure message, so a failing row says which shortcut broke.
			assertEquals(c[1], c[2], d.myText.getText());
		}
		// dateIdem is static, so i inserts the same value in any DateText.
		DateText.dateIdem = "20230405";
		type("i");
		assertEquals("2023-04-05", d.myText.getText());
		d.setText("");
		// t inserts today's date, which is compared through DateUtil.dtos so the test does not
		// depend on the day it runs.
		type("t");
		assertEquals(DateUtil.dtos(Calendar.getInstance()), d.getText());
		// defaultDate is static too, and d reads it at key time.
		DateText.defaultDate = "20200202";
		type("d");
		assertEquals("2020-02-02", d.myText.getText());
	}

	@Test
	public void shortEntryCompletedOnFocusOutAndFutureMarkedRed() {
		DateText d = new DateText(shell, SWT.BORDER);
		Text other = new Text(shell, SWT.BORDER);
		show();
		d.myText.setFocus();
		// A single digit is treated as a day. Leaving the field completes it with the current year
		// and month, for example 5 becomes the 5th of this month.
		type("5");
		leave(other);
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%04d-%02d-05", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), d.myText.getText());
		// After completion, the field's text is also stored in the static dateIdem.
		assertEquals(d.getText(), DateText.dateIdem);

		// setNotFutur makes a future date an error, which shows as red text and the
		// CETTE_DATE_EST_DANS_LE_FUTUR message.
		d.setNotFutur(true);
		d.setText("20990101");
		d.myText.setFocus();
		leave(other);
		assertEquals(new RGB(255, 0, 0), d.myText.getForeground().getRGB());
		assertEquals(DateText.CETTE_DATE_EST_DANS_LE_FUTUR, d.getErrorValidationMsg());
		// 2024-02-30 does not exist, so it is also shown in red.
		d.setText("20240230");
		d.myText.setFocus();
		leave(other);
		assertEquals(new RGB(255, 0, 0), d.myText.getForeground().getRGB());
	}

	@Test
	public void rightClickMenuAddsAndRemoves() {
		DateText d = new DateText(shell, SWT.BORDER);
		show();
		final List<Menu> menus = new ArrayList<Menu>();
		// The filter records every menu that is shown with items, so the menu opened by the right
		// click can be read back.
		Listener onShow = e -> {
			if (e.widget instanceof Menu && ((Menu) e.widget).getItemCount() > 0) {
				menus.add((Menu) e.widget);
			}
		};
		display.addFilter(SWT.Show, onShow);
		// Each row gives a submenu index, an item index and the result. From 2024-01-31, item 1 of
		// submenu 0 gives 2024-02-07, and item 6 of submenu 1 gives 2023-01-31.
		String[][] cases = { { "0", "1", "2024-02-07" }, { "1", "6", "2023-01-31" } };
		for (String[] c : cases) {
			d.setText("20240131");
			menus.clear();
			realClick(d.myText, 3);
			// the main menu holds Ajouter, Enlever, Aujourd'hui and Calendrier
			assertEquals("Ajouter", menus.get(0).getItem(0).getText());
			Menu sub = menus.get(0).getItem(Integer.parseInt(c[0])).getMenu();
			// The main menu is hidden before the item fires so it does not stay open over the next
			// round.
			menus.get(0).setVisible(false);
			// A Selection event is sent directly to the submenu item instead of clicking it.
			sub.getItem(Integer.parseInt(c[1])).notifyListeners(SWT.Selection, new Event());
			assertEquals(c[2], d.myText.getText());
		}
		// The display-wide filter is removed so it stops collecting menus shown after this test.
		display.removeFilter(SWT.Show, onShow);
	}

	@Test
	public void calendarDialogSelectsDays() {
		final DateText d = new DateText(shell, SWT.BORDER);
		show();
		// The field starts on 2024-04-01, so the calendar opens on April 2024.
		d.setText("20240401");
		d.myText.setFocus();
		final List<String> seen = new ArrayList<String>();
		final RGB[] monthBackground = new RGB[1];
		later(500, () -> {
			Shell dialog = display.getActiveShell();
			try {
				// The day panel is the Canvas whose class name contains TDatePanel; find filters
				// the other canvases out.
				Canvas panel = find(dialog, Canvas.class, null);
				Point size = panel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// The panel's preferred size is cut into a 7 by 7 grid, and clicks aim at the
				// centre of a cell.
				int col = size.x / 7, row = size.y / 7;
				// April 2024 starts on a Monday: the 15th is column 1 of week row 3, the 30th
				// column 2 of row 5.
				click(panel, col + col / 2, 3 * row + row / 2, 1);
				seen.add(d.myText.getText());
				// The second click, at column 3 of row 5, leaves the date at the 15th, as the
				// expected list shows.
				click(panel, 3 * col + col / 2, 5 * row + row / 2, 1);
				seen.add(d.myText.getText());
				// Arrow Down moves one week, from the 15th to the 22nd. Page Down then moves one
				// month, to 2024-05-22.
				key(0, SWT.ARROW_DOWN, '\0');
				seen.add(d.myText.getText());
				key(0, SWT.PAGE_DOWN, '\0');
				seen.add(d.myText.getText());
				// The fourth TSpeedButton moves the year forward, giving 2025-05-22.
				TSpeedButton nextYear = find(dialog, TSpeedButton.class, 3);
				click(nextYear, 5, 5, 1);
				seen.add(d.myText.getText());
				// the month label's own pixels, as the screen shows them
				Label month = all(find(dialog, DateText.TCalendar.class, null), Label.class).get(0);
				// The screen pixel at (1, 1) inside the month label is copied into a 1 by 1 image.
				// Its colour is read through the image palette, so the check sees what is actually
				// drawn.
				Image pixel = new Image(display, 1, 1);
				GC screen = new GC(display);
				Point at = month.toDisplay(1, 1);
				screen.copyArea(pixel, at.x, at.y);
				screen.dispose();
				monthBackground[0] = pixel.getImageData().palette.getRGB(pixel.getImageData().getPixel(0, 0));
				pixel.dispose();
				// Enter on the panel accepts the date and closes the dialog.
				panel.setFocus();
				key(0, SWT.CR, '\r');
			} finally {
				// If an assert or click fails, the dialog is closed anyway, so the test does not
				// stay blocked inside it.
				if (!dialog.isDisposed()) {
					dialog.close();
				}
			}
		});
		// This Enter in the focused field is what brings up the dialog that the scheduled block
		// works on.
		key(0, SWT.CR, '\r');
		assertEquals("[2024-04-15, 2024-04-15, 2024-04-22, 2024-05-22, 2025-05-22]", seen.toString());
		// The field keeps 2025-05-22, showing that Enter in the dialog accepted the last date.
		assertEquals("2025-05-22", d.myText.getText());
		assertNotEquals(new RGB(0, 0, 0), monthBackground[0]);
		assertTrue(timersLetTheProgramEnd());

		// Pressed again within a tick of its release, then held past one tick, the arrow steps at
		// each press and at that tick, from one live timer; Escape then puts the field back.
		later(500, () -> {
			Shell dialog = display.getActiveShell();
			try {
				TSpeedButton nextMonth = find(dialog, TSpeedButton.class, 2);
				// The count of Timer threads is taken before the clicks, so only the threads they
				// add are compared.
				long timers = timerThreads();
				// The plain click moves one month. The MouseDown that follows is the quick second
				// press.
				click(nextMonth, 5, 5, 1);
				Event press = new Event();
				press.button = 1;
				nextMonth.notifyListeners(SWT.MouseDown, press);
				// Holding for 380 ms lets one repeat tick fire before the release.
				pause(380);
				nextMonth.notifyListeners(SWT.MouseUp, press);
				pause(300);
				seen.add(d.myText.getText());
				// Three months of steps, from May to August 2025, must come from a single added
				// timer thread.
				seen.add(String.valueOf(timerThreads() - timers));
				// Escape closes the calendar and puts the field back to its value before the
				// dialog opened.
				key(0, SWT.ESC, (char) 27);
			} finally {
				if (!dialog.isDisposed()) {
					dialog.close();
				}
			}
		});
		// This time a double click on the field is what opens the calendar.
		d.myText.notifyListeners(SWT.MouseDoubleClick, new Event());
		// Entries 0 to 4 belong to the first dialog, so sub-list 5 to 7 holds this run's text and
		// timer count.
		assertEquals("[2025-08-22, 1]", seen.subList(5, 7).toString());
		assertEquals("2025-05-22", d.myText.getText());
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer- followed by a number, which is what the filter
		// counts.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static <T> T find(Control c, Class<T> type, Integer n) {
		List<T> found = all(c, type);
		// Only for Canvas is the list narrowed to the day panel class. Other types keep every
		// match.
		if (type == Canvas.class) {
			found.removeIf(x -> !x.getClass().getName().contains("TDatePanel"));
		}
		// A null n means the first match. Otherwise n is the zero-based index into the matches.
		return found.get(n == null ? 0 : n);
	}
}
