/*
 * Tests the print choice dialog on a tree of mixed entries: a report, files, a numbered group with
 * sub-items and a tool. Each test builds a Choices dialog that writes its choice and default
 * settings into a temporary folder. Checks are made through the tree's Selection events and key
 * presses, and the choices are reloaded by a second dialog reading the same files. Label text
 * shows parent counts and default printers.
 */
package ca.ralvivio.controls;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintDialogTest extends UiTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * A report whose only method returns its id, used as tree item data.
	 */
	private static final IGenericReport LAB = () -> "LAB";

	private static final IPrintDialogTools TOOL = new IPrintDialogTools() {
		public String getName() {
			return "outil";
		}

		public String getNameForTreeItem() {
			return "OUTIL";
		}
	};

	/** The caller's part: a dialog whose tree holds a report, a tool, a file and a group. */
	class Choices extends BasePrintDialog {
		/**
		 * Tree items kept so tests can check them and read their state directly.
		 */
		TreeItem report, tool, file, group, first, second, third, deep, later;

		Choices() {
			shell = new Shell(display);
			shell.setLayout(new FillLayout());
			// Both settings files live in the rule's temporary folder, so each test starts with
			// none and a second dialog in the same test reads what the first wrote.
			specificPrintFile = new File(home.getRoot(), "choix.xml").getPath();
			defaultPrintFile = new File(home.getRoot(), "defaut.xml").getPath();
			createControls(shell);
			report = addTreeItem(new String[] { "Laboratoire", "LAB" }, LAB, treeChoice);
			file = addTreeItem(new String[] { "Lettre" }, new File("lettre.pdf"), treeChoice);
			// Long ids make group entries and their children; TOOL and the two Files are entries
			// of other kinds in the same tree.
			group = addTreeItem(new String[] { "Notes" }, Long.valueOf(7), treeChoice);
			first = addTreeItem(new String[] { "Note 1" }, Long.valueOf(71), group);
			second = addTreeItem(new String[] { "Note 2" }, Long.valueOf(72), group);
			third = addTreeItem(new String[] { "Note 3" }, Long.valueOf(73), group);
			tool = addTreeItem(new String[] { "Outil" }, TOOL, group);
			TreeItem sub = addTreeItem(new String[] { "Sous" }, Long.valueOf(74), group);
			deep = addTreeItem(new String[] { "Profond" }, Long.valueOf(741), sub);
			later = addTreeItem(new String[] { "Fin" }, new File("fin.pdf"), treeChoice);
			group.setExpanded(true);
			sub.setExpanded(true);
			// Opening the shell and pausing gives the tree real row bounds, which the click test
			// reads.
			shell.pack();
			shell.open();
			pause(100);
		}

		protected void onOk() {
			// OK only stores the checked items in the dialog settings.
			setItemsChoicesInDialogSetting();
		}

		protected void setPrintChoiceSpecial(TreeItem treeItem, DialogSettings printInfo) {
		}

		protected void getPrintChoiceSpecial(TreeItem treeItem, boolean expanded) {
		}

		protected void createControlsSpecial(Composite parent) {
		}

		protected void createControlsSpecialLayout() {
		}

		void check(TreeItem item) {
			pause(40);
			// setChecked alone fires no event, so Selection is sent with the item to run the
			// dialog's check logic.
			item.setChecked(true);
			Event e = new Event();
			e.item = item;
			treeChoice.notifyListeners(SWT.Selection, e);
		}
	}

	@Test
	public void checkingChildrenGreysTheParentAndChoicesComeBack() throws Exception {
		Choices d = new Choices();
		d.check(d.first);
		d.check(d.second);
		assertTrue(d.group.getChecked());
		// A parent with only some children checked is checked and greyed.
		assertTrue(d.group.getGrayed());
		// The group label is prefixed with the count of its checked children, here two.
		assertEquals("(2) " + d.group.getData("T"), d.group.getText());
		d.check(d.report);
		d.check(d.tool);
		d.check(d.file);
		d.chkPdf.setSelection(true);
		d.chkPdf.notifyListeners(SWT.Selection, new Event());
		// Choosing PDF output relabels the OK button.
		assertEquals("Sortir en PDF", d.btnOk.getText());
		d.spnCopies.setSelection(3);
		d.onCancel();
		assertTrue(d.shell.isDisposed());

		Choices again = new Choices();
		// The second dialog reads the same files, so the checks and copy count made in the first
		// come back although it closed through onCancel.
		again.getThenSetInTreeItems();
		assertTrue(again.report.getChecked());
		assertTrue(again.tool.getChecked());
		assertTrue(again.file.getChecked());
		assertTrue(again.group.getGrayed());
		// The third note was never checked and stays unchecked after reloading.
		assertTrue(again.first.getChecked() && again.second.getChecked() && !again.third.getChecked());
		assertFalse(again.later.getChecked());
		assertEquals(3, again.spnCopies.getSelection());
		// Enter in the tree prints and saves the choices shown
		again.treeChoice.setFocus();
		again.treeChoice.setSelection(again.report);
		key(0, SWT.CR, '\r');
		assertTrue(again.report.getChecked());
		DialogSettings saved = new DialogSettings("reportWindows");
		saved.load(again.specificPrintFile);
		// The saved settings hold an entry under the report's id after Enter.
		assertEquals("1", saved.get("LAB"));
	}

	@Test
	public void aClickOnALabelTogglesItsRowAtEveryLevel() {
		Choices d = new Choices();
		for (TreeItem item : new TreeItem[] { d.later, d.third, d.report }) {
			pause(40);
			Event e = new Event();
			e.button = 1;
			// The x offset is larger for rows that have a parent item, so the point moves with the
			// row's indentation.
			e.x = 45 + (item.getParentItem() == null ? 0 : 19);
			// Two pixels below the row's top keeps the point inside that row.
			e.y = item.getBounds().y + 2;
			d.treeChoice.notifyListeners(SWT.MouseDown, e);
			assertTrue(item.getText(), item.getChecked());
		}
		// Checking one child of the group greys the group.
		assertTrue(d.group.getGrayed());
	}

	@Test
	public void reportLabelsShowTheirDefaultPrinter() throws Exception {
		String saved = System.getProperty("user.home");
		File list = new File(home.getRoot(), ".medoffice/default_printers.list");
		list.getParentFile().mkdirs();
		// The list maps a key built from the lab id and the clientname environment value to a
		// printer name.
		Files.write(list.toPath(), ("lab\\:" + System.getenv("clientname") + "=HP-1\n").getBytes());
		// user.home is redirected only while the dialog is built and restored in finally.
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			Choices d = new Choices();
			assertEquals("Laboratoire - - > HP-1", d.report.getText());
			// The tool entry shows no printer suffix.
			assertFalse(d.tool.getText().contains("- - >"));
		} finally {
			System.setProperty("user.home", saved);
		}
	}
}
