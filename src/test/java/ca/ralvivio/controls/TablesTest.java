/*
 * Exercises ListTable through a Rows subclass, BaseSwitchTable through Switch, and
 * ModificationList. Buttons are found by their localized labels and pressed by firing Selection on
 * the inner SWT button. Each row is an Item whose status and chain fields, together with the
 * shared log, show what every action changed. Row text, enabled states and listener calls are
 * checked after each step.
 */
package ca.ralvivio.controls;

import static ca.ralvivio.controls.StatusList.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import ca.ralvivio.controls.form.FormButton;

public class TablesTest extends UiTest {
	private final List<String> log = new ArrayList<String>();

	/** The caller's part of a list: new rows come from createNew, edits go to a clone. */
	class Rows extends ListTable {
		/**
		 * Receives the clone that the table passes on double click, which tests then edit.
		 */
		Item editing;
		/**
		 * Last head reported through firstItemChanged.
		 */
		IListTableItem first;

		Rows(int style) {
			super(shell, toolkit, style);
		}

		protected void selectionChanged(IListTableItem obj) {
		}

		protected void doubleClicked(IListTableItem obj) {
			editing = (Item) obj;
		}

		public void createNew() {
			// Hands a new row to the table's save, which marks it NEW.
			save(new Item("new", log));
		}

		protected boolean isNewEnabled() {
			return true;
		}

		protected void firstItemChanged(IListTableItem value) {
			first = value;
		}

		protected void importField() {
			log.add("import");
		}

		protected void shareField() {
			log.add("share");
		}
	}

	private FormButton button(Control t, String text) {
		for (FormButton b : all(t, FormButton.class)) {
			// Labels come from the message bundle under the ListTable key, so the lookup works in
			// any locale the bundle provides.
			if (b.getText().equals(Messages.getString("ListTable." + text))) {
				return b;
			}
		}
		// Fails with the missing key so the test report names the button.
		throw new AssertionError(text);
	}

	private void press(FormButton b) {
		// Fires Selection on the inner button directly, with no mouse and no layout involved.
		b.myButton.notifyListeners(SWT.Selection, new Event());
	}

	private Rows rows(String... names) {
		// TOP with CAN_IMPORT_SHARE adds the import and share buttons to the standard ones.
		Rows t = new Rows(ListTable.TOP | ListTable.CAN_IMPORT_SHARE);
		t.addColumn(100);
		for (String n : names) {
			t.addItem(new Item(n, log));
		}
		show();
		return t;
	}

	private void select(ListTable t, int row) {
		t.getTable().setSelection(row);
		// SWT sends no event for selection set from code, so one is fired to update the buttons.
		t.getTable().notifyListeners(SWT.Selection, new Event());
	}

	private List<String> texts(ListTable t) {
		List<String> l = new ArrayList<String>();
		for (org.eclipse.swt.widgets.TableItem i : t.getTable().getItems()) {
			l.add(i.getText());
		}
		return l;
	}

	@Test
	public void buttonsFollowTheSelection() {
		Rows t = rows("A", "B", "C");
		// focusing the table selects row 0 as a click on it does
		t.getTable().setFocus();
		pause(50);
		assertEquals(0, t.getTable().getSelectionIndex());
		assertTrue(button(t, "Supprimer").myButton.getEnabled());
		assertTrue(button(t, "Bas").myButton.getEnabled());
		// Import and Share follow Down, no two buttons overlap, and real clicks reach them
		for (FormButton a : all(t, FormButton.class)) {
			for (FormButton b : all(t, FormButton.class)) {
				// Every pair of distinct buttons must have non-intersecting bounds.
				assertTrue(a == b || !a.getBounds().intersects(b.getBounds()));
			}
		}
		// Import sits to the right of Down.
		assertTrue(button(t, "Importer").getBounds().x > button(t, "Bas").getBounds().x);
		// six standard buttons need a shell wider than 500 px
		shell.setSize(700, 400);
		pause(100);
		realClick(button(t, "Importer"), 1);
		realClick(button(t, "Partager"), 1);
		assertEquals(Arrays.asList("import", "share"), log);
		select(t, 2);
		// On the last row Down is disabled; on the first row Up is disabled.
		assertFalse(button(t, "Bas").myButton.getEnabled());
		assertTrue(button(t, "Haut").myButton.getEnabled());
		assertTrue(button(t, "Supprimer").myButton.getEnabled());
		select(t, 0);
		assertTrue(button(t, "Bas").myButton.getEnabled());
		assertFalse(button(t, "Haut").myButton.getEnabled());
	}

	@Test
	public void doubleClickEditsACloneThatUpdatedCopiesBack() {
		Rows t = rows("A", "B");
		final List<String> edition = new ArrayList<String>();
		t.addEditionListener((v, force) -> edition.add(v + "/" + force));
		select(t, 1);
		t.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		Item original = (Item) t.getTable().getItem(1).getData();
		// The double click hands out a clone, so edits do not touch the row until updated copies
		// them back.
		assertNotSame(original, t.editing);
		t.editing.name = "B2";
		assertEquals("B", original.name);
		t.updated();
		assertEquals("B2", original.name);
		// updated copies the name into the original, marks it UPDATED from NEUTRAL and refreshes
		// the row text.
		assertEquals(STATUS_UPDATED, original.status);
		assertEquals("B2", t.getTable().getItem(1).getText());
		// The edition listener is called once, with the values true and false.
		assertEquals(Arrays.asList("true/false"), edition);
	}

	@Test
	public void deleteMarksLoadedRowsAndDropsNewOnesWhileListenersCount() {
		Rows t = rows("A");
		final List<Integer> counts = new ArrayList<Integer>();
		final List<String> tips = new ArrayList<String>();
		t.addRowListener(counts::add);
		t.addToolTipListener(tips::add);
		press(button(t, "Ajouter"));
		Item created = (Item) t.getTable().getItem(1).getData();
		assertEquals(STATUS_NEW, created.status);
		// The tooltip listener gets the tips of all rows joined by a carriage return.
		assertEquals("tip A\rtip new", tips.get(0));
		press(button(t, "Supprimer"));
		assertEquals("tip A", tips.get(1));
		// A row added in this session and then deleted becomes NON_EXISTING rather than DELETED.
		assertEquals(STATUS_NON_EXISTING, created.status);
		select(t, 0);
		Item loaded = (Item) t.getTable().getItem(0).getData();
		press(button(t, "Supprimer"));
		assertEquals(STATUS_DELETED, loaded.status);
		// The row listener received the row count after each change: add gives 2, then each delete
		// lowers it.
		assertEquals(Arrays.asList(2, 1, 0), counts);
		// Only the loaded row is reported as deleted; the new one was dropped.
		assertEquals(Arrays.asList(loaded), t.getStatusList().getDeleted());
	}

	@Test
	public void upAndDownMoveRowsEvenAfterADelete() {
		Rows t = rows("A", "B", "C", "D");
		select(t, 1);
		press(button(t, "Haut"));
		assertEquals(Arrays.asList("B", "A", "C", "D"), texts(t));
		// The row moved to the top becomes the head of the chain.
		assertEquals(Integer.valueOf(1), ((Item) t.getTable().getItem(0).getData()).isFirst);
		select(t, 1);
		press(button(t, "Supprimer"));
		assertEquals(Arrays.asList("B", "C", "D"), texts(t));
		select(t, 0);
		press(button(t, "Bas"));
		assertEquals(Arrays.asList("C", "B", "D"), texts(t));
		Item c = (Item) t.getTable().getItem(0).getData();
		// After Down, C heads the list, links to B, takes order 0 and is marked UPDATED_ORDER.
		assertSame(t.getTable().getItem(1).getData(), c.next);
		assertEquals(0, c.order.intValue());
		assertEquals(STATUS_UPDATED_ORDER, c.status);
		// the row left alone is the new head
		select(t, 0);
		press(button(t, "Supprimer"));
		select(t, 0);
		press(button(t, "Supprimer"));
		assertEquals(Arrays.asList("D"), texts(t));
		// Deleting the head rows reports the survivor through firstItemChanged.
		assertSame(t.getTable().getItem(0).getData(), t.first);
	}

	@Test
	public void modificationListForgetsANewObjectThatIsDeleted() {
		ModificationList list = new ModificationList();
		Object a = new Object(), b = new Object(), c = new Object();
		list.newObject(a);
		// An object made new and then deleted is forgotten: NON_EXISTING.
		list.deleteObject(a);
		assertEquals(ModificationList.STATUS_NON_EXISTING, list.getStatus(a));
		list.updateObjectOrder(b);
		// An order change followed by an update leaves b in the updated list.
		list.updateObject(b);
		list.deleteObject(c);
		// c deleted and then made new also reads NON_EXISTING afterwards.
		list.newObject(c);
		assertEquals(Arrays.asList(b), list.getUpdated());
		assertEquals(ModificationList.STATUS_NON_EXISTING, list.getStatus(c));
		list.deleteObject(b);
		// Deleting b moves it from the updated list to the deleted list.
		assertEquals(Arrays.asList(b), list.getDeleted());
		assertTrue(list.getNew().isEmpty());
	}

	/** A switch table whose edit panel holds one text field and the three buttons. */
	static class Switch extends BaseSwitchTable {
		Text field;
		List<String> calls;

		Switch(TablesTest test) {
			super(test.shell, ListTable.TOP, test.toolkit);
		}

		protected void createNewItem() {
		}

		/**
		 * Fills the edit panel from the selected row, here its name.
		 */
		protected void editItem(ListTable.IListTableItem selection) {
			field.setText(((Item) selection).name);
		}

		public void btnSaveSelected(boolean goToTable, boolean isNew) {
			calls.add("save " + goToTable + " " + isNew);
			// Only a save that returns to the table switches back; the other keeps the edit panel
			// open.
			if (goToTable) {
				switchFocus();
			}
		}

		public void btnCancelSelected() {
			calls.add("cancel");
			switchFocus();
		}

		protected void createEditionControl(BaseSwitchTable parent) {
			field = toolkit.createText(cEdit, "");
			field.setBounds(0, 0, 100, 20);
			btnSave = new FormButton(cEdit, SAVE, SWT.PUSH, toolkit);
			btnSaveAndNext = new FormButton(cEdit, SAVE_NEW, SWT.PUSH, toolkit);
			btnCancel = new FormButton(cEdit, CANCEL, SWT.PUSH, toolkit);
			// Registering the field lets its key events reach the table's shortcuts.
			controlToAddKeyListener.add(field);
		}
	}

	private void alt(Text field, char c) {
		Event e = new Event();
		e.character = c;
		// The shortcuts are read on key release with ALT held.
		e.stateMask = SWT.ALT;
		field.notifyListeners(SWT.KeyUp, e);
	}

	@Test
	public void switchTableShowsTheEditPanelAndSavesWithItsShortcuts() {
		Switch s = new Switch(this);
		s.calls = log;
		s.addItem(new Item("A", log));
		show();
		assertTrue(s.isTableVisible());
		s.getTable().setSelection(0);
		s.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		// A double click swaps the table for the edit panel, filled from the row.
		assertFalse(s.isTableVisible());
		assertEquals("A", s.field.getText());
		// Alt+s saves and returns to the table; Alt+z cancels, which also returns.
		alt(s.field, 's');
		assertTrue(s.isTableVisible());
		s.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		alt(s.field, 'z');
		assertTrue(s.isTableVisible());
		s.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		s.btnSaveAndNext.myButton.notifyListeners(SWT.Selection, new Event());
		// Save and next is disabled after a press; it stays disabled for at least one second and
		// is enabled again within one and a half seconds.
		assertFalse(s.btnSaveAndNext.myButton.getEnabled());
		pause(1000);
		assertFalse(s.btnSaveAndNext.myButton.getEnabled());
		pause(500);
		assertTrue(s.btnSaveAndNext.myButton.getEnabled());
		// after Nouveau, both saves are told the row is new
		press(button(s, "Ajouter"));
		s.btnSaveAndNext.myButton.notifyListeners(SWT.Selection, new Event());
		s.btnSave.myButton.notifyListeners(SWT.Selection, new Event());
		// The first two saves report an existing row; the two after Ajouter report a new one.
		assertEquals(Arrays.asList("save true false", "cancel", "save false false", "save false true", "save true true"), log);
		s.setIsEditable(false);
		s.switchFocus();
		s.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		// With editing off, a double click leaves the table visible.
		assertTrue(s.isTableVisible());
	}
}
