/*
 * A composite that stacks a list table and an edit composite in the same area and toggles between
 * them. The list's new and double-click actions flip to the editor and call the subclass's
 * createNewItem or editItem, while Save, Save and Next, and Cancel buttons route back to abstract
 * handlers. Construction runs createPartControl, which builds both children, lets the subclass
 * fill cEdit through createEditionControl, then wires keyboard shortcuts and button listeners.
 * Subclasses must therefore assign the buttons and fill controlToAddKeyListener inside
 * createEditionControl. Most remaining public methods forward to the wrapped ListTable.
 */
package ca.ralvivio.controls;

import ca.ralvivio.controls.form.FormButton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSwitchTable extends Composite
{
	/**
	 * Localised tooltip and label strings, looked up once when the class loads.
	 */
	public final static String SAVE_TTT = Messages.getString("BaseSwitchTable.SAVE_TTT"); //$NON-NLS-1$
	public final static String SAVE_NEW_TTT = Messages.getString("BaseSwitchTable.SAVE_NEW_TTT"); //$NON-NLS-1$
	public final static String CANCEL_TTT = Messages.getString("BaseSwitchTable.CANCEL_TTT"); //$NON-NLS-1$
	public final static String SAVE = Messages.getString("BaseSwitchTable.SAVE"); //$NON-NLS-1$
	public final static String SAVE_NEW = Messages.getString("BaseSwitchTable.SAVE_NEW"); //$NON-NLS-1$
	public final static String CANCEL = Messages.getString("BaseSwitchTable.CANCEL"); //$NON-NLS-1$

	protected FormToolkit toolkit;

	public Composite cEdit;
	private ListTable listTableSwitch;

	/**
	 * Checked on double-click; when false, existing rows cannot be opened in the editor.
	 */
	boolean isEditable = true;
	public static final int BUTTON_WIDTH = 150;
	private int parentHeight = 0; // Height given to the edit composite while the table is shown
	private Composite parentToPack;
	/**
	 * Set to true by the list's new action and to false by double-click editing, then passed to
	 * btnSaveSelected.
	 */
	boolean isNew = false;

	protected FormButton btnSave, btnSaveAndNext;
	public FormButton btnCancel;
	protected KeyListener keyListenSaveNew;
	/**
	 * Only controls added before addKeyListener runs, which means inside createEditionControl,
	 * receive the Alt shortcuts; later additions are ignored.
	 */
	protected List<Control> controlToAddKeyListener = new ArrayList<Control>();

	public BaseSwitchTable(Composite parent, int styleList, FormToolkit toolkit)
	{
		// The StatusList flag is true exactly when the HIDE_UP_DOWN bits are not all set in
		// styleList.
		this(parent, styleList, toolkit, new StatusList<Object>((styleList & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN));
	}

	public BaseSwitchTable(Composite parent, int styleList, FormToolkit toolkit, final StatusList<?> statusList)
	{
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		// Adapting precedes createPartControl, so the children are built inside an already adapted
		// composite.
		toolkit.adapt(this);
		createPartControl(this, styleList, statusList);
	}

	/**
	 * Called after the view has switched to the editor for a new item, so isNew is already true.
	 */
	protected abstract void createNewItem();

	/**
	 * Called after the view has switched to the editor for the double-clicked row, with isNew
	 * already false.
	 */
	protected abstract void editItem(ListTable.IListTableItem selection);

	/**
	 * goToTable is true from Save and false from Save and Next; isNew reports how the editor was
	 * opened.
	 */
	public abstract void btnSaveSelected(boolean goToTable, boolean isNew);

	public abstract void btnCancelSelected();

	/**
	 * Called when the import button of the list is clicked. Does nothing by default.
	 */
	protected void doImportField(Object sender)
	{

	}

	/**
	 * Called when the share button of the list is clicked. Does nothing by default.
	 */
	protected void doShareField(Object sender)
	{

	}

	/**
	 * Consulted by the list through isNewEnabled.
	 */
	protected boolean canNewBeEnabled()
	{
		return true;
	}

	public void switchFocus()
	{
		// Both children start with opposite visibility (list shown, editor hidden), so each call
		// swaps which one is visible.
		listTableSwitch.setVisible(!listTableSwitch.getVisible());
		cEdit.setVisible(!cEdit.getVisible());

		// With no positive parent height the layout is left alone. Otherwise, when the table is
		// showing again, cEdit is pinned to parentHeight, and when the editor shows it gets no
		// fixed height. isVisible also reflects ancestors' visibility.
		if (getParentHeight() > 0)
		{
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			if (!cEdit.isVisible())
				data.height = getParentHeight();
			cEdit.setLayoutData(data);
			// With no parentToPack set, this packs the composite four levels above this one,
			// because cEdit's parent is this composite.
			if (getParentToPack() == null)
				cEdit.getParent().getParent().getParent().getParent().getParent().pack();
			else
				getParentToPack().pack();
		}
	}

	public void createPartControl(Composite parent, int styleList, final StatusList<?> statusList)
	{
		parent.setLayout(new FormLayout());

		cEdit = toolkit.createComposite(parent);
		cEdit.setLayout(new FormLayout());

		// The list hooks defined here turn list actions into switches to the editor and into calls
		// on this class's overridable methods.
		listTableSwitch = new ListTable(parent, toolkit, styleList, statusList)
		{

			@Override
			public void createNew()
			{
				// isNew is set before switchFocus and createNewItem so both see the new-item
				// state.
				isNew = true;
				switchFocus();
				createNewItem();
			}

			@Override
			protected void doubleClicked(IListTableItem selection)
			{
				// Editing opens only if the HIDE_NEW_DELETE bits are not all set in style. For
				// example, when style lacks that flag, OR-ing it in changes the value, so the test
				// passes.
				if (((style | HIDE_NEW_DELETE) != style) && isEditable)
				{
					isNew = false;
					switchFocus();
					editItem(selection);
				}
			}

			@Override
			protected boolean isNewEnabled()
			{
				return canNewBeEnabled();
			}

			@Override
			protected void selectionChanged(IListTableItem selection)
			{}

			@Override
			protected void firstItemChanged(IListTableItem firstItem)
			{}

			@Override
			protected boolean btnDeleteSelected(IListTableItem obj)
			{
				return deleteItem(obj);
			}

			@Override
			protected void importField()
			{
				doImportField(BaseSwitchTable.this);
			}

			@Override
			protected void shareField()
			{
				doShareField(BaseSwitchTable.this);
			}
		};

		// Alt shortcuts: S triggers Save, N triggers Save and Next, Z triggers Cancel, each only
		// if that button exists. stateMask must equal SWT.ALT exactly, so Alt combined with
		// another modifier is ignored.
		keyListenSaveNew = new KeyListener()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Off Mac the shortcut fires on key release and cancels the event's default
				// handling for any Alt key.
				if (!ControlsPlugin.ON_MAC && (e.stateMask == SWT.ALT))
				{
					e.doit = false;
					if ((e.character == 's') || (e.character == 'S'))
					{
						if (btnSave != null)
							btnSave.notifyListeners(SWT.Selection, new Event());
					}
					else if ((e.character == 'n') || (e.character == 'N'))
					{
						if (btnSaveAndNext != null)
							btnSaveAndNext.notifyListeners(SWT.Selection, new Event());
					}
					else if ((e.character == 'z') || (e.character == 'Z'))
					{
						if (btnCancel != null)
							btnCancel.notifyListeners(SWT.Selection, new Event());
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				// On Mac the shortcut fires on key press, and the text of the source widget is
				// read first so it can be cleaned before saving.
				if (ControlsPlugin.ON_MAC && (e.stateMask == SWT.ALT))
				{
					String s = null;
					if (e.getSource() instanceof StyledText)
						s = ((StyledText) e.getSource()).getText();
					else if (e.getSource() instanceof Text)
						s = ((Text) e.getSource()).getText();
					// Matching on either the character or the keyCode still recognises the key
					// when e.character alone doesn't match.
					if ((e.character == 's') || (e.character == 'S') || (e.keyCode == 115))
					{
						if (btnSave != null)
						{
							if (s != null)
							{
								// Alt+S on Mac types a sharp s into the field; strip it before saving
								s = s.replace("\u00df", ""); //$NON-NLS-1$ //$NON-NLS-2$
								// The cleaned text is written back to whichever widget type
								// produced the event.
								if (e.getSource() instanceof StyledText)
									((StyledText) e.getSource()).setText(s);
								else if (e.getSource() instanceof Text)
									((Text) e.getSource()).setText(s);
							}
							btnSave.notifyListeners(SWT.Selection, new Event());
						}
					}
					else if ((e.character == 'n') || (e.character == 'N') || (e.keyCode == 110))
					{
						if (btnSaveAndNext != null)
							btnSaveAndNext.notifyListeners(SWT.Selection, new Event());
					}
					else if ((e.character == 'z') || (e.character == 'Z') || (e.keyCode == 122))
					{
						if (btnCancel != null)
							btnCancel.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		};

		// This composite is attached to all four edges of its own container.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		parent.setLayoutData(data);

		// cEdit and the list are both attached to all edges, so they occupy the same area and
		// visibility alone decides which one shows.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		cEdit.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		listTableSwitch.setLayoutData(data);

		// The edit controls must exist before the key and selection listeners are attached, since
		// those steps read the button fields and the control list.
		createEditionControl(this);
		addKeyListener();
		addSelectionListenersToButtons();

		// The list is the initial view, matching the alternation that switchFocus relies on.
		listTableSwitch.setVisible(true);
		cEdit.setVisible(false);
		toolkit.paintBordersFor(parent);

		listTableSwitch.refreshButton();
	}

	protected void addSelectionListenersToButtons()
	{
		if (btnSave != null)
		{
			btnSave.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent arg0)
				{
					// Save passes goToTable true; Save and Next passes false for the same flag.
					btnSaveSelected(true, isNew);
				}
			});
		}

		if (btnSaveAndNext != null)
		{
			btnSaveAndNext.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent arg0)
				{
					// Starts a SetEnableTimer on the button with 1300 before delegating the save.
					new SetEnableTimer(btnSaveAndNext, 1300);
					btnSaveSelected(false, isNew);
				}
			});
		}

		if (btnCancel != null)
		{
			btnCancel.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent arg0)
				{
					btnCancelSelected();
				}
			});
		}
	}

	public void setListTableSwitchLayoutData(FormData data)
	{
		listTableSwitch.setLayoutData(data);
	}

	private void addKeyListener()
	{
		for (Control control : controlToAddKeyListener)
			control.addKeyListener(keyListenSaveNew);
	}

	/**
	 * The default returns true to the list's delete handler; subclasses override it to act on or
	 * refuse the deletion.
	 */
	protected boolean deleteItem(ListTable.IListTableItem obj)
	{
		return true;
	}

	protected void refreshList()
	{
		listTableSwitch.refreshList();
	}

	protected abstract void createEditionControl(BaseSwitchTable switchTable);

	public void createNew()
	{
		listTableSwitch.createNew();
	}

	public void setDirty(boolean value, boolean isTemp)
	{
		listTableSwitch.setDirty(value, isTemp);
	}

	public void clearList()
	{
		listTableSwitch.clearList();
	}

	public void addColumn(int value)
	{
		listTableSwitch.addColumn(value);
	}

	public void addColumn(int value, String str)
	{
		listTableSwitch.addColumn(value, str);
	}

	public void addItem(ListTable.IListTableItem listItem)
	{
		listTableSwitch.addItem(listItem);
	}

	public void save(ListTable.IListTableItem listItem)
	{
		listTableSwitch.save(listItem);
	}

	public void updated()
	{
		listTableSwitch.updated();
	}

	public void refreshButton()
	{
		listTableSwitch.refreshButton();
	}

	public StatusList getStatusList()
	{
		return listTableSwitch.getStatusList();
	}

	public void setStatusList(StatusList<?> statusList)
	{
		listTableSwitch.setStatusList(statusList);
	}

	public Table getTable()
	{
		return listTableSwitch.getTable();
	}

	public void addEditionListener(IEditionListener value)
	{
		listTableSwitch.addEditionListener(value);
	}

	public void addRowListener(ListTable.IRowCountListener value)
	{
		listTableSwitch.addRowListener(value);
	}

	public void addToolTipListener(ListTable.IToolTipChanged value)
	{
		listTableSwitch.addToolTipListener(value);
	}

	public void setBtnNewText(String strText)
	{
		listTableSwitch.setBtnNewText(strText);
	}

	public void setBtnDeleteText(String strText)
	{
		listTableSwitch.setBtnDeleteText(strText);
	}

	public void hideDeleteBtn(boolean value)
	{
		listTableSwitch.hideDeleteBtn(value);
	}

	public void deleteField()
	{
		listTableSwitch.deleteField();
	}

	public String getToolTip()
	{
		return listTableSwitch.getToolTip();
	}

	public boolean isEditable()
	{
		return isEditable;
	}

	/**
	 * Takes effect on the next double-click; an editor that is already open is unaffected.
	 */
	public void setIsEditable(boolean isEditable)
	{
		this.isEditable = isEditable;
	}

	public final int getParentHeight()
	{
		return parentHeight;
	}

	/**
	 * A value of zero or less makes switchFocus skip its relayout and pack step.
	 */
	public final void setParentHeight(int parentHeight)
	{
		this.parentHeight = parentHeight;
	}

	public final Composite getParentToPack()
	{
		return parentToPack;
	}

	/**
	 * Null makes switchFocus fall back to packing the ancestor four levels above.
	 */
	public final void setParentToPack(Composite parentToPack)
	{
		this.parentToPack = parentToPack;
	}

	/**
	 * getVisible reports the table's own flag, regardless of whether its ancestors are shown.
	 */
	public boolean isTableVisible()
	{
		return listTableSwitch.getVisible();
	}

	public boolean isNew()
	{
		return isNew;
	}
}
