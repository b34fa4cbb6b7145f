package ca.ralvivio.controls;

import ca.ralvivio.controls.form.FormButton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ListTable extends Composite {

	public static interface IListTableItem extends StatusList.IStatusListItem {
		/**
		 * One string per table column.
		 */
		String []getListText();

		String getToolTipText();

		IListTableItem cloneMe();

		void copyTo(IListTableItem statusListItem);
	}

	public static interface IRowCountListener {
		public void rowCountChanged(int count);
	}

	/**
	 * Items kept in a singly linked order: isFirst 1 marks the head and 0 any other item, and next
	 * points to the following item, or null at the tail.
	 */
	public static interface ISortedTableItem extends IListTableItem {
		public Integer getIsFirst();

		public Object getNext();

		public void setIsFirst(Integer value);

		public void setNext(Object item);
	}

	public static interface IToolTipChanged {
		public void toolTipChanged(String toolTipText);
	}

	protected StatusList statusList;

	protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();
	protected ArrayList<IRowCountListener> lstRowListener = new ArrayList<IRowCountListener>();
	protected ArrayList<IToolTipChanged> lstToolTipListener = new ArrayList<IToolTipChanged>();

	protected Table tabList;
	private FormButton btnNew;
	private FormButton btnDelete;
	private FormButton btnUp;
	private FormButton btnDown;
	private FormButton btnImport;
	private FormButton btnShare;
	protected int style;
	private String toolTipText = "";

	private final static String AJOUTER = Messages.getString("ListTable.Ajouter"); //$NON-NLS-1$
	private final static String SUPPRIMER = Messages.getString("ListTable.Supprimer"); //$NON-NLS-1$
	private final static String HAUT = Messages.getString("ListTable.Haut"); //$NON-NLS-1$
	private final static String BAS = Messages.getString("ListTable.Bas"); //$NON-NLS-1$
	private final static String IMPORTER = Messages.getString("ListTable.Importer"); //$NON-NLS-1$
	private final static String PARTAGER = Messages.getString("ListTable.Partager"); //$NON-NLS-1$

	/**
	 * Style bits: LEFT 1, RIGHT 2, TOP 4, BOTTOM 8, HIDE_UP_DOWN 16, HIDE_NEW_DELETE 32,
	 * RELATIVE_LAYOUT 64, CAN_IMPORT_SHARE 128. For example, TOP | HIDE_UP_DOWN is 20.
	 */
	public static final int LEFT = Integer.parseInt("00000001", 2);
	public static final int RIGHT = Integer.parseInt("00000010", 2);
	public static final int TOP = Integer.parseInt("00000100", 2);
	public static final int BOTTOM = Integer.parseInt("00001000", 2);
	public static final int HIDE_UP_DOWN = Integer.parseInt("00010000", 2);
	public static final int HIDE_NEW_DELETE = Integer.parseInt("00100000", 2);
	public static final int RELATIVE_LAYOUT = Integer.parseInt("01000000", 2);
	public static final int CAN_IMPORT_SHARE = Integer.parseInt("10000000", 2);

	private IListTableItem itemInEdition;

	/**
	 * @param parent
	 *            parent composite
	 * @param toolkit
	 *            toolkit of this form
	 * @param style
	 *            style of the composite: one of LEFT, RIGHT, TOP, BOTTOM, combined with HIDE_UP_DOWN,
	 *            HIDE_NEW_DELETE, RELATIVE_LAYOUT, CAN_IMPORT_SHARE
	 */
	public ListTable(Composite parent, FormToolkit toolkit, int style) {

		// The StatusList gets true unless HIDE_UP_DOWN is set.
		this(parent, toolkit, style, new StatusList(((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) ? true : false));
	}

	/**
	 * @param parent
	 *            parent composite
	 * @param toolkit
	 *            toolkit of this form
	 * @param style
	 *            style of the composite: one of LEFT, RIGHT, TOP, BOTTOM, combined with HIDE_UP_DOWN,
	 *            HIDE_NEW_DELETE, RELATIVE_LAYOUT, CAN_IMPORT_SHARE
	 * @param statusList
	 *            statuslist of the composite
	 */
	public ListTable(Composite parent, FormToolkit toolkit, int style, StatusList<?> statusList) {

		super(parent, SWT.NONE);
		this.style = style;

		FormLayout layout = new FormLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.spacing = 2;

		setLayout(layout);

		this.statusList = statusList;

		tabList = toolkit.createTable(this, SWT.MULTI | SWT.FULL_SELECTION);
		toolkit.adapt(this);

		// add listener
		tabList.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				// Selects the first row on focus so Enter has a row to open. select raises no
				// selection event, so selectionChanged does not run here.
				if (tabList.getSelectionCount() == 0 && tabList.getItemCount() > 0) {
					tabList.select(0);
				}
			}
		});

		tabList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				IListTableItem item = null;
				if (tabList.getSelectionCount() > 0) {
					item = ((IListTableItem) tabList.getSelection()[0].getData());
				}

				selectionChanged(item);

				refreshButton();
			}
		});
		tabList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				if (tabList.getSelectionCount() > 0)
					callDoubleClicked();
			}
		});
		tabList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter on a selected row acts as a double-click.
				if (e.character == SWT.CR && tabList.getSelectionCount() > 0)
					callDoubleClicked();
			}
		});

		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnNew = new FormButton(this, AJOUTER, SWT.PUSH, toolkit);
			btnNew.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					newField();
				}
			});

			btnDelete = new FormButton(this, SUPPRIMER, SWT.PUSH, toolkit);
			btnDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {

					// Delete is enabled only while a row is selected, so the index is valid.
					// btnDeleteSelected can veto the delete.
					if (btnDeleteSelected((IListTableItem) tabList.getItem(tabList.getSelectionIndex()).getData())) {
						deleteField();
					}
				}
			});
		}

		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			btnUp = new FormButton(this, HAUT, SWT.PUSH, toolkit);
			btnUp.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					upField();
				}
			});

			btnDown = new FormButton(this, BAS, SWT.PUSH, toolkit);
			btnDown.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					downField();
				}
			});

		}

		if ((style & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
			btnImport = new FormButton(this, IMPORTER, SWT.PUSH, toolkit);
			btnImport.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					importField();
				}
			});

			btnShare = new FormButton(this, PARTAGER, SWT.PUSH, toolkit);
			btnShare.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					shareField();
				}
			});

		}

		// Tab traversal inside this composite stops only on the table.
		setTabList(new Control[] { tabList });

		setButtonPosition();

		toolkit.paintBordersFor(this);

	}

	/**
	 * Hook called with the first selected item before deleting. Returning false cancels the
	 * delete.
	 */
	protected boolean btnDeleteSelected(IListTableItem objListItemSelected) {
		return true;
	}

	/**
	 * Ajoute un listener sur le bouton supprimer
	 * 
	 * @param listener
	 *            SelectionListener a ajouter
	 */
	public void addSelectionListenerToDeleteButton(SelectionListener listener)
	{
		// Requires HIDE_NEW_DELETE to be unset, since btnDelete is otherwise null.
		btnDelete.addSelectionListener(listener);
	}

	/** Reset the list and the statuslist */
	public void clearList() {
		// Clears both stores, then row listeners receive 0.
		statusList.clear();
		tabList.removeAll();
		setRowCount();
	}

	/** Call when current selected changed */
	protected abstract void selectionChanged(IListTableItem item);

	/** Call when double click on a item */
	protected abstract void doubleClicked(IListTableItem item);

	/** Create new item */
	public abstract void createNew();

	/** New is allowed this time */
	protected abstract boolean isNewEnabled();

	/**
	 * To be used when the status is sorted; when we change the head of the list (mainly add and delete)
	 * 
	 * @param newFirst
	 *            new first item
	 */
	protected abstract void firstItemChanged(IListTableItem newFirst);

	/**
	 * Ajoute un nouveau item à la liste
	 * 
	 * @param item
	 *            l'item a ajouter
	 */
	public void addItem(IListTableItem item) {
		addTableItem(item);

		statusList.add(item);

		refreshButton();

		setRowCount();
	}

	/** Add a new item to the table */
	private void addTableItem(IListTableItem item) {
		TableItem tblItem = new TableItem(tabList, SWT.NONE);
		tblItem.setText(item.getListText());
		tblItem.setData(item);

		// For sorted items, the one with isFirst 1 is reported as the head. getIsFirst must not
		// return null here.
		if (item instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			if (((ISortedTableItem) item).getIsFirst().intValue() == 1) {
				firstItemChanged(item);
			}
		}
	}

	/**
	 * Ajoute une colonne à la liste
	 * 
	 * @param width
	 *            largeur de la colonne
	 */
	public void addColumn(int width) {
		TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
		tblCol.setWidth(width);
		// Header visibility follows the most recent addColumn call.
		tabList.setHeaderVisible(false);
	}

	/**
	 * Ajoute une colonne à la liste
	 * 
	 * @param width
	 *            largeur de la colonne
	 * @param title
	 *            titre de la colonne
	 */
	public void addColumn(int width, String title) {
		TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
		tblCol.setWidth(width);
		tblCol.setText(title);
		tabList.setHeaderVisible(true);
	}

	public void setButtonPosition() {
		Control ctrlTempDelete = null;
		Control ctrlAttach = null;
		FormData datatabList = new FormData();
		FormData dataBtnNew = new FormData();
		FormData dataBtnDown = new FormData();
		FormData dataBtnUp = new FormData();
		FormData dataBtnDelete = new FormData();
		FormData dataBtnImport = new FormData();
		FormData dataBtnShare = new FormData();

		// Buttons get a fixed width unless RELATIVE_LAYOUT is set. In TOP and BOTTOM, that flag
		// spreads New over 0 to 40% and Delete over 40 to 80% of the width.
		if ((style & RELATIVE_LAYOUT) != RELATIVE_LAYOUT) {
			dataBtnNew.width = FormButton.STANDARD_BUTTON_WIDTH;
			dataBtnDelete.width = FormButton.STANDARD_BUTTON_WIDTH;
			dataBtnUp.width = FormButton.STANDARD_BUTTON_WIDTH;
			dataBtnDown.width = FormButton.STANDARD_BUTTON_WIDTH;
			dataBtnImport.width = FormButton.STANDARD_BUTTON_WIDTH;
			dataBtnShare.width = FormButton.STANDARD_BUTTON_WIDTH;
		}

		// Placement bits are tested in the order LEFT, RIGHT, TOP, BOTTOM, so the first one set
		// wins. With none set, the table gets no attachments.
		if ((style & LEFT) == LEFT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);

				dataBtnDelete.top = new FormAttachment(btnNew);
				dataBtnDelete.left = new FormAttachment(0);

				ctrlTempDelete = btnDelete;
				ctrlAttach = btnDelete;
			}

			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.top = new FormAttachment(btnDelete, 3);
				} else {
					dataBtnUp.top = new FormAttachment(0);
				}
				dataBtnUp.left = new FormAttachment(0);

				dataBtnDown.top = new FormAttachment(btnUp);
				dataBtnDown.left = new FormAttachment(0);

				ctrlAttach = btnUp;
			}

			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(ctrlAttach);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);

		} else if ((style & RIGHT) == RIGHT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.right = new FormAttachment(100);

				dataBtnDelete.top = new FormAttachment(btnNew);
				dataBtnDelete.right = new FormAttachment(100);

				ctrlTempDelete = btnDelete;
				ctrlAttach = btnDelete;
			}

			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.top = new FormAttachment(btnDelete, 3);
				} else {
					// With New and Delete hidden, the Up/Down column is half the standard width,
					// truncated by the int cast.
					dataBtnUp.width = (int) (FormButton.STANDARD_BUTTON_WIDTH * 0.5);
					dataBtnDown.width = (int) (FormButton.STANDARD_BUTTON_WIDTH * 0.5);
					dataBtnUp.top = new FormAttachment(0);
				}
				dataBtnUp.right = new FormAttachment(100);

				dataBtnDown.top = new FormAttachment(btnUp);
				dataBtnDown.right = new FormAttachment(100);

				ctrlAttach = btnUp;
			}

			datatabList.right = new FormAttachment(ctrlAttach);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);

		} else if ((style & TOP) == TOP) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);

				dataBtnDelete.top = new FormAttachment(0);
				dataBtnDelete.left = new FormAttachment(btnNew);

				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}
				ctrlTempDelete = btnDelete;
				ctrlAttach = btnDelete;
			}

			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				dataBtnUp.top = new FormAttachment(0);
				if (ctrlTempDelete != null) {
					// The offset of 7 leaves a gap between the New/Delete group and the next
					// group.
					dataBtnUp.left = new FormAttachment(ctrlTempDelete, 7);
				} else {
					dataBtnUp.left = new FormAttachment(0);
				}
				dataBtnDown.top = new FormAttachment(0);
				dataBtnDown.left = new FormAttachment(btnUp);
				ctrlAttach = btnUp;
			}

			if ((style & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
				dataBtnImport.top = new FormAttachment(0);
				if (ctrlTempDelete != null) {
					dataBtnImport.left = new FormAttachment(ctrlTempDelete, 7);
				} else {
					dataBtnImport.left = new FormAttachment(0);;
				}
				dataBtnShare.top = new FormAttachment(0);
				dataBtnShare.left = new FormAttachment(btnImport);
				ctrlAttach = btnShare;
			}

			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(ctrlAttach);
			datatabList.bottom = new FormAttachment(100);

		} else if ((style & BOTTOM) == BOTTOM) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.left = new FormAttachment(0);
				dataBtnNew.bottom = new FormAttachment(100);

				dataBtnDelete.left = new FormAttachment(btnNew);
				dataBtnDelete.bottom = new FormAttachment(100);

				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}

				ctrlTempDelete = btnDelete;
				ctrlAttach = btnDelete;
			}

			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.left = new FormAttachment(btnDelete, 7);
				} else {
					dataBtnUp.left = new FormAttachment(0);
				}
				dataBtnUp.bottom = new FormAttachment(100);

				dataBtnDown.left = new FormAttachment(btnUp);
				dataBtnDown.bottom = new FormAttachment(100);

				ctrlAttach = btnUp;
			}

			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(ctrlAttach);

		}

		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnNew.setLayoutData(dataBtnNew);
			btnDelete.setLayoutData(dataBtnDelete);
		}

		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			btnUp.setLayoutData(dataBtnUp);
			btnDown.setLayoutData(dataBtnDown);
		}

		if ((style & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
			btnImport.setLayoutData(dataBtnImport);
			btnShare.setLayoutData(dataBtnShare);
		}

		tabList.setLayoutData(datatabList);
	}

	/**
	 * Commits an edit started by callDoubleClicked: the edited clone is copied back into the
	 * selected item. Requires itemInEdition to be set and a row to be selected.
	 */
	public void updated() {

		itemInEdition.copyTo(((IListTableItem) tabList.getSelection()[0].getData()));
		((IListTableItem) tabList.getSelection()[0].getData()).setUpdated();
		getStatusList().add(((IListTableItem) tabList.getSelection()[0].getData()));

		// Points the row above at the selected item again and marks its order updated. The table
		// row still holds the same object after copyTo, so the chain stays intact.
		if (tabList.getSelectionIndex() > 0) {
			if (tabList.getItem(tabList.getSelectionIndex() - 1).getData() instanceof ISortedTableItem) {
				ISortedTableItem previousItem = (ISortedTableItem) tabList.getItem(tabList.getSelectionIndex() - 1).getData();
				previousItem.setNext(tabList.getSelection()[0].getData());
				previousItem.setUpdatedOrder();
			}
		}

		getTable().getSelection()[0].setText(((IListTableItem) tabList.getSelection()[0].getData()).getListText());
		setDirty(true, false);

		for (int i = 0; i < lstToolTipListener.size(); i++) {
			lstToolTipListener.get(i).toolTipChanged(getToolTip());
		}
	}

	/** Double click on a item */
	public void callDoubleClicked() {
		// Edits work on a clone, so the listed item stays unchanged until updated copies the clone
		// back.
		itemInEdition = ((IListTableItem) tabList.getSelection()[0].getData()).cloneMe();

		doubleClicked(itemInEdition);

		refreshButton();
	}

	public void addToolTipListener(IToolTipChanged listener) {
		lstToolTipListener.add(listener);
	}

	public void addRowListener(IRowCountListener listener) {
		lstRowListener.add(listener);
	}

	public void addEditionListener(IEditionListener listener) {
		lstListener.add(listener);
	}

	/** Go up in the list */
	protected void upField() {
		// Moves only the item at the selection index up one row, swapping it with the row above
		// and relinking the sorted chain. The Up button is disabled on row 0, so selection is at
		// least 1 here. Example with A B C D and C selected: A.next becomes C, C.next becomes B
		// and B.next becomes D, giving A C B D.
		int selection = tabList.getSelectionIndex();

		ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
		for (int i = 0; i < tabList.getItemCount(); i++) {
			if (i == selection) {
				ISortedTableItem field = ((ISortedTableItem) tabList.getItem(i).getData());

				field.setNext(tabList.getItem(i - 1).getData());

				lstFields.add((ISortedTableItem) tabList.getItem(i - 1).getData());

				((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();

				// Reaching row 0 makes the moved item the head: it gets isFirst 1 and the subclass
				// is told. The old head gets isFirst 0 in the next branch.
				if ((i - 1) == 0) {
					field.setIsFirst(new Integer(1));

					firstItemChanged(field);
				}
			} else if (i == selection - 1) {
				ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

				ISortedTableItem next = null;
				// The selected item's own next shows whether a row follows it. When it is the
				// tail, the row above becomes the new tail with a null next.
				if (((ISortedTableItem) tabList.getItem(i + 1).getData()).getNext() != null) {
					next = (ISortedTableItem) tabList.getItem(i + 2).getData();
				}

				field.setNext(next);

				// The selected item is appended here, one slot early, and the row above is
				// appended on the next pass, so the two swap places in the rebuilt list.
				lstFields.add(((ISortedTableItem) tabList.getItem(i + 1).getData()));

				((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();

				if (i == 0) {
					field.setIsFirst(new Integer(0));
				}

			} else {
				// cas particuliers
				if (i == selection - 2) {
					// The row two above the selection must now point to the moved item, which
					// still sits two rows down before the swap.
					ISortedTableItem field = ((ISortedTableItem) tabList.getItem(i).getData());
					field.setNext(tabList.getItem(i + 2).getData());

					((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();
				}

				lstFields.add((ISortedTableItem) tabList.getItem(i).getData());
			}
		}

		// The table is rebuilt from lstFields rather than through addTableItem, so
		// firstItemChanged is not raised a second time. The selection then follows the moved item.
		tabList.removeAll();
		for (int i = 0; i < lstFields.size(); i++) {
			ISortedTableItem field = lstFields.get(i);
			TableItem item = new TableItem(tabList, SWT.NONE);
			item.setText(field.getListText());

			item.setData(field);
		}

		tabList.select(selection - 1);
		setDirty(true, false);

		for (int i = 0; i < lstToolTipListener.size(); i++) {
			lstToolTipListener.get(i).toolTipChanged(getToolTip());
		}
	}

	/** Go down in the list */
	protected void downField() {
		// Mirror of upField: swaps the selected row with the one below. Down is disabled on the
		// last row, so selection + 1 is a valid index. Example with A B C D and B selected: A.next
		// becomes C, C.next becomes B and B.next becomes D, giving A C B D.
		int selection = tabList.getSelectionIndex();
		ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
		for (int i = 0; i < tabList.getItemCount(); i++) {
			if (i == selection) {
				ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

				ISortedTableItem next = null;
				if (((ISortedTableItem) tabList.getItem(i + 1).getData()).getNext() != null) {
					next = (ISortedTableItem) tabList.getItem(i + 2).getData();
				}

				field.setNext(next);

				lstFields.add(((ISortedTableItem) tabList.getItem(i + 1).getData()));

				((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();

				if (i == 0) {
					field.setIsFirst(new Integer(0));
				}
			} else if (i == selection + 1) {
				ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

				field.setNext(tabList.getItem(i - 1).getData());

				lstFields.add((ISortedTableItem) tabList.getItem(i - 1).getData());

				((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();

				// When row 0 moves down, the item from row 1 becomes the new head.
				if ((i - 1) == 0) {
					field.setIsFirst(new Integer(1));
					firstItemChanged(field);
				}
			} else {
				// The row above the selection must now point to the item that moves up into the
				// selection's slot.
				if (i == selection - 1) {
					ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

					field.setNext(tabList.getItem(i + 2).getData());

					((IListTableItem) tabList.getItem(i).getData()).setUpdatedOrder();
				}
				lstFields.add((ISortedTableItem) tabList.getItem(i).getData());
			}
		}

		tabList.removeAll();
		for (ISortedTableItem field : lstFields) {
			TableItem item = new TableItem(tabList, SWT.NONE);
			item.setText(field.getListText());
			item.setData(field);
		}
		tabList.select(selection + 1);
		setDirty(true, false);

		for (IToolTipChanged tTipChanged : lstToolTipListener) {
			tTipChanged.toolTipChanged(getToolTip());
		}
	}

	/**
	 * Appends a newly created item, marks it new in the status list, selects it and links it at
	 * the end of a sorted chain. A null item leaves everything unchanged.
	 */
	public void save(IListTableItem listTableItem) {
		// Si field etait null
		if (listTableItem == null)
			return;

		listTableItem.setNew();
		statusList.add(listTableItem);

		TableItem item = new TableItem(tabList, SWT.NONE);
		item.setText(listTableItem.getListText());
		item.setData(listTableItem);

		tabList.setSelection(new TableItem[] { item });
		// setSelection raises no selection event in SWT, so one is sent by hand to run
		// selectionChanged and refreshButton for the new row.
		tabList.notifyListeners(SWT.Selection, new Event());

		// The saved item is appended last, so selection is the last index. The row before it is
		// the old tail and now points to the new item. In an empty table the new item becomes the
		// head.
		int selection = tabList.getSelectionIndex();
		if (listTableItem instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			if (selection > 0) {
				ISortedTableItem fieldType = ((ISortedTableItem) tabList.getItem(selection - 1).getData());
				fieldType.setNext(listTableItem);

				fieldType.setUpdatedOrder();
			} else {
				((ISortedTableItem) listTableItem).setIsFirst(new Integer(1));

				firstItemChanged(listTableItem);
			}
		}

		setDirty(true, false);
		setRowCount();

		// Appends to the cached text instead of rebuilding it with getToolTip. Entries are
		// separated by '\r'.
		if (toolTipText.length() > 0) {
			toolTipText += '\r';
		}
		toolTipText += ((IListTableItem) tabList.getSelection()[0].getData()).getToolTipText();
		for (int i = 0; i < lstToolTipListener.size(); i++) {
			lstToolTipListener.get(i).toolTipChanged(toolTipText);
		}
	}

	/** Create a new item */
	public void newField() {
		createNew();
	}

	/** Delete Selected item(s) */
	public void deleteField() {
		int[] selections = tabList.getSelectionIndices();
		boolean isSortedItem = false;

		// Every selected item is marked deleted before its row is removed, so the status list
		// still holds the deleted items after the table drops them.
		if (selections.length > 0 && tabList.getItemCount() > selections[0]) {
			for (int element : selections) {
				if (tabList.getItem(element).getData() instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
					isSortedItem = true;
				}

				((IListTableItem) tabList.getItem(element).getData()).setDeleted();
			}

			tabList.remove(selections);
			// Removing rows raises no selection event, so listeners are called by hand to update
			// the current item and the buttons.
			tabList.notifyListeners(SWT.Selection, new Event());

			setDirty(true, false);
			setRowCount();

			for (int i = 0; i < lstToolTipListener.size(); i++) {
				lstToolTipListener.get(i).toolTipChanged(getToolTip());
			}

			// Relinks the remaining rows in table order: row 0 becomes the head, each row points
			// to the next one, and the last row points to null. The first pass sets row 0's next
			// to itself, and the second pass overwrites it. firstItemChanged is raised only when
			// two or more rows remain.
			if (isSortedItem && tabList.getItemCount() != 0) {
				if (tabList.getItemCount() == 1) {
					ISortedTableItem field = (ISortedTableItem) tabList.getItem(0).getData();
					field.setIsFirst(new Integer(1));
					field.setNext(null);

					field.setUpdatedOrder();
				} else {
					ISortedTableItem field = (ISortedTableItem) tabList.getItem(0).getData();
					field.setIsFirst(new Integer(1));

					firstItemChanged(field);

					field.setUpdatedOrder();
					field.setNext(null);

					for (int i = 0; i < tabList.getItemCount(); i++) {
						ISortedTableItem f = (ISortedTableItem) tabList.getItem(i).getData();

						field.setNext(f);
						f.setUpdatedOrder();
						f.setNext(null);

						field = f;
					}
				}
			}
		}
	}

	protected void importField() {
		// Peut être implanter par les classes filles
	}

	protected void shareField() {
		// Peut être implanter par les classes filles
	}

	public void removeItem(IListTableItem obj) {
		// Peut être implanter par les classes filles
	}

	public void setRowCount() {
		int numberOfRow = tabList.getItemCount();

		for (int i = 0; i < lstRowListener.size(); i++) {
			lstRowListener.get(i).rowCountChanged(numberOfRow);
		}
	}

	/**
	 * Indique si le noeud est modifié
	 * 
	 * @param value
	 *            modifié ou non
	 * @param isTemp
	 *            modification temporaire ou non
	 */
	public void setDirty(boolean value, boolean isTemp) {
		for (int i = 0; i < lstListener.size(); i++) {
			lstListener.get(i).editionStateChanged(value, isTemp);
		}

		// Every dirty-state change also refreshes the buttons.
		refreshButton();
	}

	public void refreshButton() {
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnNew.setEnabled(isNewEnabled());
			btnDelete.setEnabled(tabList.getSelectionCount() > 0);
		}

		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			// Up is disabled on row 0 and Down on the last row, which upField and downField rely
			// on.
			if (tabList.getSelectionIndex() < 0) {
				btnDown.setEnabled(false);
				btnUp.setEnabled(false);
			} else {
				btnDown.setEnabled(!(tabList.getSelectionIndex() == tabList.getItemCount() - 1));
				btnUp.setEnabled(tabList.getSelectionIndex() != 0);
			}
		}
	}

	/**
	 * Like the other button setters, this needs a style that creates the button.
	 */
	public void setBtnNewText(String strText) {
		btnNew.setText(strText);
	}

	public void setBtnDeleteText(String strText) {
		btnDelete.setText(strText);
	}

	public void hideDeleteBtn(boolean value) {
		btnDelete.setVisible(!value);
	}

	public StatusList getStatusList() {
		return statusList;
	}

	public Table getTable() {
		return tabList;
	}

	public void setStatusList(StatusList statusList) {
		this.statusList = statusList;
	}

	/**
	 * Rebuilds and overwrites the cached toolTipText that save appends to. Example: items with
	 * tips "a" and "b" give "a\rb".
	 */
	public String getToolTip() {
		toolTipText = "";

		for (int i = 0; i < tabList.getItemCount(); i++) {
			if (toolTipText.length() > 0) {
				toolTipText += '\r';
			}

			toolTipText += ((IListTableItem) tabList.getItem(i).getData()).getToolTipText();
		}

		return toolTipText;
	}

	/** Refresh items of the list from the statusList */
	protected void refreshList() {
		tabList.removeAll();

		// Walks the chain from the first sorted item through getNext until null. The chain must
		// end with a null next, or this loop never stops.
		if (getStatusList().isSorted()) {
			ISortedTableItem sortedTableItem = getStatusList().getFirstSortedItem();

			while (sortedTableItem != null) {
				addTableItem(sortedTableItem);
				sortedTableItem = (ISortedTableItem) sortedTableItem.getNext();
			}
		} else {
			List<StatusList.IStatusListItem> lstItems = getStatusList().getNotDeleted();

			for (int i = 0; i < lstItems.size(); i++) {
				addTableItem((IListTableItem) lstItems.get(i));
			}
		}
		setRowCount();
	}
}
