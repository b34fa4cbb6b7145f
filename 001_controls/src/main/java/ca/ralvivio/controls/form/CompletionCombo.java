package ca.ralvivio.controls.form;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.controls.StatusList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite wrapping a single Combo with type-ahead completion. Item i of lstItems corresponds to
 * combo item i.
 */
public class CompletionCombo extends Composite
	{

	public interface ICompletionComboItem extends StatusList.IStatusListItem
		{
		public Integer getId();

		public String getText();

		public String getTextForCleanupEditor();

		public void delete();

		public void replace(int citizenshipId, int probationId);

		public void deactivate();

		boolean isActive();

		}

	/**
	 * Indexed by the COMBO_* constants below, so the order of both must stay the same.
	 */
	public static final String COMBO_NAMES[] =
			{
					Messages.getString("CompletionCombo.Ville"), //$NON-NLS-1$
					Messages.getString("CompletionCombo.Province"), //$NON-NLS-1$
					Messages.getString("CompletionCombo.Pays"), //$NON-NLS-1$
					Messages.getString("CompletionCombo.Citoyennete"),// $NON-NLS-1$
					Messages.getString("CompletionCombo.Medicament")//$NON-NLS-1$
			};

	public static final int COMBO_CITY = 0;
	public static final int COMBO_PROVINCE = 1;
	public static final int COMBO_COUNTRY = 2;
	public static final int COMBO_CITIZENSHIP = 3;
	public static final int COMBO_DRUG = 4;

	private final Combo myCombo;
	/**
	 * Re-entrancy guard. setText inside the modify handler raises another modify event, which must
	 * not run completion again.
	 */
	public boolean fromMe = false;
	protected int position = 0;
	/**
	 * Only addItem appends to both this list and the combo. add, setItems, remove and removeAll
	 * change the combo alone and break the index pairing.
	 */
	private final List<ICompletionComboItem> lstItems = new ArrayList<ICompletionComboItem>();
	/**
	 * Last typed character. It is 0 before any key press, which disables completion.
	 */
	protected char carac = 0;

	public CompletionCombo(final Composite parent, final FormToolkit toolkit)
		{
		this(parent, toolkit, SWT.NONE);
		}

	public CompletionCombo(final Composite parent, final FormToolkit toolkit, final int style)
		{
		super(parent, SWT.NONE);
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		myCombo = new Combo(this, style);
		toolkit.adapt(myCombo);
		toolkit.adapt(this);

		this.addListeners();
		}

	private void addListeners()
		{
		myCombo.addModifyListener(new ModifyListener()
			{
			@Override
			public void modifyText(final ModifyEvent e)
				{
				CompletionCombo.this.doComboModified(e);
				}
			});
		myCombo.addKeyListener(new KeyAdapter()
			{
			@Override
			public void keyPressed(final KeyEvent e)
				{
				// Key events arrive before the text changes, so this predicts the caret after the
				// new character. For example, selection start 3 gives 4. Backspace (8) brings it
				// back to 3.
				position = ++((Combo) e.widget).getSelection().x;
				if (e.character == 8)
					{
					position--;
					}
				carac = e.character;
				}
			});
		}

	protected void doComboModified(final ModifyEvent e)
		{
		if (!this.fromMe)
			{
			this.fromMe = true;
			// Delete (127) and backspace (8) skip completion, so removing characters never refills
			// the text.
			if (carac != 0 && carac != 127 && carac != 8)
				{
				// Item text is compared with startsWith after upper-casing the input, so only
				// upper-case item text can match. Typing "mon" fills "MONTREAL" and selects from
				// position to the end, so the next key overwrites the suggested tail.
				final Object item = this.findItemByStart(myCombo.getText().toUpperCase());
				if (item != null)
					{
					((Combo) e.widget).setText(((ICompletionComboItem) item).getText());
					((Combo) e.widget).setSelection(new Point(this.position, ((Combo) e.widget).getText().length()));
					}
				else
					{
					((Combo) e.widget).setText(((Combo) e.widget).getText().toUpperCase());
					((Combo) e.widget).setSelection(new Point(this.position, this.position));
					}
				}
			this.fromMe = false;
			}
		}

	/**
	 * Returns the first item whose text starts with the given text, or null for empty text.
	 * Setting i to size ends the loop.
	 */
	private Object findItemByStart(final String text)
		{
		Object item = null;
		if (!text.equals(""))
			{
			for (int i = 0; i < lstItems.size(); i++)
				{
				if (myCombo.getItem(i).startsWith(text))
					{
					item = lstItems.get(i);
					i = lstItems.size();
					}
				}
			}
		return item;
		}

	/**
	 * Case-sensitive exact match on the combo item text. Empty text returns null.
	 */
	public Object findItem(final String text)
		{
		Object item = null;
		if (!text.equals(""))
			{
			for (int i = 0; i < lstItems.size(); i++)
				{
				if (myCombo.getItem(i).equals(text))
					{
					item = lstItems.get(i);
					i = lstItems.size();
					}
				}
			}
		return item;
		}

	/**
	 * The list is appended even when the combo is disposed.
	 */
	public void addItem(final ICompletionComboItem item)
		{
		lstItems.add(item);
		if (!myCombo.isDisposed())
			{
			myCombo.add(item.getText());
			}
		}

	/**
	 * -1, as returned when nothing is selected, gives null. Any other index outside the list
	 * throws.
	 */
	public ICompletionComboItem getItem(final int index)
		{
		Object item = null;
		if (index != -1)
			{
			item = lstItems.get(index);
			}
		return (ICompletionComboItem) item;
		}

	/**
	 * Matches on trimmed text rather than the selection index, so typed text equal to an item
	 * counts as selected.
	 */
	public ICompletionComboItem getSelectedItem()
		{
		Object item = null;
		if (!myCombo.isDisposed())
			{
			if (!myCombo.getText().equals(""))
				{
				for (int i = 0; i < lstItems.size(); i++)
					{
					if (myCombo.getItem(i).trim().equals(myCombo.getText().trim()))
						{
						item = lstItems.get(i);
						i = lstItems.size();
						}
					}
				}
			}
		return (ICompletionComboItem) item;
		}

	public void clearCombo()
		{
		if (!myCombo.isDisposed())
			{
			lstItems.clear();
			// Suppresses completion while the combo is emptied.
			this.fromMe = true;
			myCombo.removeAll();
			myCombo.setText("");
			this.fromMe = false;
			}
		}

	public void select(final int value)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.select(value);
			}
		}

	public Control getControl()
		{
		return myCombo;
		}

	public int getSelectionIndex()
		{
		return myCombo.isDisposed() ? 0 : myCombo.getSelectionIndex();
		}

	public String getText()
		{
		return myCombo.isDisposed() ? "" : myCombo.getText();
		}

	public void setText(final String text)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.setText(text);
			}
		}

	public void add(final String text)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.add(text);
			}
		}

	public void setItems(final String items[])
		{
		if (!myCombo.isDisposed())
			{
			myCombo.setItems(items);
			}
		}

	public void addSelectionListener(final SelectionListener sl)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.addSelectionListener(sl);
			}
		}

	/**
	 * Listeners are attached to the inner combo, not to this composite, so the events they receive
	 * come from the combo.
	 */
	@Override
	public void addKeyListener(final KeyListener kl)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.addKeyListener(kl);
			}
		}

	public void addModifyListener(final ModifyListener ml)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.addModifyListener(ml);
			}
		}
	
	public void addVerifyListener(final VerifyListener ml)
	{
	if (!myCombo.isDisposed())
		{
		myCombo.addVerifyListener(ml);
		}
	}

	public void removeAll()
		{
		if (!myCombo.isDisposed())
			{
			myCombo.removeAll();
			}
		}

	public void remove(final int index)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.remove(index);
			}
		}

	public void add(final String text, final int index)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.add(text, index);
			}
		}

	public void setTextLimit(final int limit)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.setTextLimit(limit);
			}
		}

	/**
	 * Events are sent to the combo rather than this composite.
	 */
	@Override
	public void notifyListeners(final int eventType, final Event event)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.notifyListeners(eventType, event);
			}
		}

	@Override
	public void setVisible(final boolean visible)
		{
		super.setVisible(visible);
		if (!myCombo.isDisposed())
			{
			myCombo.setVisible(visible);
			}
		}

	@Override
	public boolean getVisible()
		{
		return myCombo.isDisposed() ? false : myCombo.getVisible();
		}

	/**
	 * Data is read from and stored on the inner combo, so this composite's own data slot is never
	 * used.
	 */
	@Override
	public Object getData()
		{
		return myCombo.isDisposed() ? null : myCombo.getData();
		}

	@Override
	public void setData(final Object obj)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.setData(obj);
			}
		}

	@Override
	public Object getData(final String key)
		{
		return myCombo.isDisposed() ? null : myCombo.getData(key);
		}

	@Override
	public void setData(final String key, final Object obj)
		{
		if (!myCombo.isDisposed())
			{
			myCombo.setData(key, obj);
			}
		}

	}
