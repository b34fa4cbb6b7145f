/*
 * Wraps one SWT Combo in a composite and completes typed text against the entries added through
 * addItem. For each keystroke, the key listener records the expected caret position and the typed
 * character. The modify listener then finds the first entry that starts with the uppercased text,
 * fills it in, and selects the completed tail. The fromMe flag stops the modify listener from
 * reacting to text changes the class makes itself. Every lookup pairs lstItems index i with combo
 * entry i, so the two must stay in the same order.
 */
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

public class CompletionCombo  extends Composite  {
	
	/**
	 * Localized labels, indexed by the COMBO_* constants below; for example, COMBO_COUNTRY (2)
	 * selects the third label.
	 */
	public static final String[] COMBO_NAMES = {Messages.getString("CompletionCombo.Ville"),
								Messages.getString("CompletionCombo.Province"),
								Messages.getString("CompletionCombo.Pays"),
								Messages.getString("CompletionCombo.Citoyennete"),
								Messages.getString("CompletionCombo.Medicament")};
	public static final int COMBO_CITY 			= 0;
	public static final int COMBO_PROVINCE 		= 1;
	public static final int COMBO_COUNTRY 		= 2;
	public static final int COMBO_CITIZENSHIP 	= 3;
	public static final int COMBO_DRUG 			= 4;
	/**
	 * Every delegating method checks isDisposed first, then either does nothing or returns a
	 * default value.
	 */
	protected final Combo  myCombo;		
	/**
	 * True while this class (or a caller using setFromMe) changes the text, so completion does not
	 * run on programmatic changes.
	 */
	private boolean fromMe = false;
	/**
	 * Caret index expected after the pending keystroke, written by the key listener and used as
	 * the start of the completion selection.
	 */
	protected int position = 0;
	/**
	 * Items added through addItem, in the same order as the first lstItems.size() combo entries.
	 */
	private final List<ICompletionComboItem> lstItems = new ArrayList<ICompletionComboItem>();
	/**
	 * Last typed character; it stays 0 until the first key press, so text set before any typing is
	 * never completed.
	 */
	protected char carac = (char) 0;
	
	
	public CompletionCombo(final Composite parent, final FormToolkit toolkit) {
		this(parent, toolkit, SWT.NONE);
	}
	
	/**
	 * The style goes to the inner Combo, and the composite itself always uses SWT.NONE. A
	 * FillLayout with zero margins makes the combo fill the whole composite.
	 */
	public CompletionCombo(final Composite parent, final FormToolkit toolkit, final int style) {
		super(parent, SWT.NONE);
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 0; layout.marginWidth = 0;
		setLayout(layout);
		myCombo = new Combo(this, style);
		toolkit.adapt(myCombo);
		toolkit.adapt(this);
		// Must run after myCombo is assigned, because both listeners are attached to it.
		addListeners();
	}
	
	
	private void addListeners() {
		myCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doComboModified(e);
			}
		});
		
		// The key event is expected to arrive before the modify event of the same keystroke, so
		// position and carac are already set when doComboModified runs.
		myCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
				// caret position expected once the typed character is inserted
				position = ((Combo) e.widget).getSelection().x + 1;
				if (e.character == SWT.BS) {
					// Backspace removes a character instead of inserting one, so the +1 is
					// cancelled; completion skips BS anyway.
					position--;
				}
				carac = e.character;
			}
		});
	}
	
	/**
	 * Example: with entry MONTREAL, typing "t" after "mon" sets position to 4, the text becomes
	 * "MONT" and matches, the text is replaced by MONTREAL, and the selection (4,8) highlights
	 * "REAL" so the next keystroke overwrites it. With no match, the text is only uppercased and
	 * the caret is placed at position.
	 */
	protected void doComboModified(final ModifyEvent e) {
		if (!fromMe) {
			// Set before setText, because setText fires this listener again; the nested call then
			// returns at once.
			fromMe = true;
			// No completion before the first key press or after Delete or Backspace, so deleting a
			// completed tail does not bring it back.
			if (carac != (char) 0 && carac != SWT.DEL && carac != SWT.BS) {
				// The comparison is case-sensitive, so typed text can only match entries whose
				// leading characters are uppercase.
				final Object item = findItemByStart(myCombo.getText().toUpperCase());
				if (item != null) {
					((Combo) e.widget).setText(((ICompletionComboItem) item).getText());
					((Combo) e.widget).setSelection(new Point (position,((Combo)e.widget).getText().length()));
				} else {
					((Combo) e.widget).setText(((Combo) e.widget).getText().toUpperCase());
					((Combo) e.widget).setSelection(new Point(position,position));
				}
			}
			fromMe = false;
		}				
	}
	
	/**
	 * Returns the first item, in list order, whose combo entry starts with text. It returns null
	 * for an empty text or when nothing matches.
	 */
	private Object findItemByStart(final String text) {
		Object item = null;
		
		// An empty string is a prefix of every entry, so it would always match the first item.
		if (!text.equals("")) {
			for (int i=0;i<lstItems.size();i++) {
				if (myCombo.getItem(i).startsWith(text)) {
					item = lstItems.get(i);
					// Setting i past the end stops the loop at the first match.
					i = lstItems.size();
				}
			}
			return item;
		}
		return item;
		
	}
	
	/**
	 * Like findItemByStart, but it needs an exact, case-sensitive, untrimmed match.
	 */
	public Object findItem(final String text) {
		Object item = null;
		if (!text.equals("")) {
			for (int i=0;i<lstItems.size();i++) {
				if (myCombo.getItem(i).equals(text)) {
					item = lstItems.get(i);
					i = lstItems.size();
				}				
			}
			return item;
		}
		return item;
	}
	
	/**
	 * Adds to both the list and the combo so their indexes stay aligned; if the combo is disposed,
	 * only the list grows.
	 */
	public void addItem(final ICompletionComboItem item) {
		lstItems.add(item);
		if (!myCombo.isDisposed()) {
			myCombo.add(item.getText());
		}
	}
	
	/**
	 * -1, the SWT index for no selection, gives null. Any other index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public ICompletionComboItem getItem(final int index) {
		Object item = null;
		
		if (index != -1) {
			item = lstItems.get(index);
		}
		return (ICompletionComboItem) item;
	}
	
	/**
	 * Compares both sides trimmed, so " PARIS " finds the item shown as "PARIS". Returns null when
	 * the combo is disposed, the text is empty, or nothing matches.
	 */
	public ICompletionComboItem getSelectedItem() {
		Object item = null; 
		if (!myCombo.isDisposed() && !myCombo.getText().equals("")) {
			for (int i=0;i<lstItems.size();i++) {
				if (myCombo.getItem(i).trim().equals(myCombo.getText().trim())) {
					item = lstItems.get(i);
					i = lstItems.size();
				}
			}
		}
		return (ICompletionComboItem) item;
		
	}

	/**
	 * Clears the list and the combo together. fromMe suppresses completion for the modify events
	 * that removeAll and setText fire.
	 */
	public void clearCombo() {
		if (!myCombo.isDisposed()) {
			lstItems.clear();
			fromMe = true;
			myCombo.removeAll();
			myCombo.setText("");
			fromMe = false;
		}
	}
	
	
	public void select(final int value) {
		if(!myCombo.isDisposed())
			myCombo.select(value);
	}

	public Control getControl() {
		return myCombo;
	}

	/**
	 * Returns 0 when the combo is disposed, not SWT's -1.
	 */
	public int getSelectionIndex() {
		return (myCombo.isDisposed()) ? 0 : myCombo.getSelectionIndex();
	}

	public String getText() {
		return (myCombo.isDisposed()) ? "" : myCombo.getText();
	}
	
	public void setText(final String text) {
		if (!myCombo.isDisposed()) {
			myCombo.setText(text);
		}
	}

	/**
	 * Adds to the combo only; lookups scan just the first lstItems.size() entries, so these
	 * entries have no matching item.
	 */
	public void add(final String text) {
		if (!myCombo.isDisposed()) {
			myCombo.add(text);
		}
	}

	/**
	 * Replaces the combo entries only; lstItems is left unchanged.
	 */
	public void setItems(final String[] items) {
		if (!myCombo.isDisposed()) {
			myCombo.setItems(items);
		}
	}
	
	public void addSelectionListener(final SelectionListener sl) {
		if (!myCombo.isDisposed()) {
			myCombo.addSelectionListener(sl);
		}
	}

	public void addKeyListener(final KeyListener kl){
		if (!myCombo.isDisposed()) {
			myCombo.addKeyListener(kl);
		}
	}

	public void addModifyListener(final ModifyListener ml){
		if (!myCombo.isDisposed()) {
			myCombo.addModifyListener(ml);
		}
	}

	public void addVerifyListener(final VerifyListener ml){
		if (!myCombo.isDisposed()) {
			myCombo.addVerifyListener(ml);
		}
	}

	/**
	 * Unlike clearCombo, this leaves lstItems as it is and does not set fromMe.
	 */
	public void removeAll(){
		if (!myCombo.isDisposed()) {
			myCombo.removeAll();
		}
	}

	public void remove(final int i){
		if (!myCombo.isDisposed()) {
			myCombo.remove(i);
		}
	}

	public void add(final String text, final int i) {
		if (!myCombo.isDisposed()) {
			myCombo.add(text, i);
		}
	}
	
	public void setTextLimit(final int limit){
	
		if (!myCombo.isDisposed()) {
			myCombo.setTextLimit(limit);
		}
	}

	public void notifyListeners(final int eventType, final Event event) {
		if (!myCombo.isDisposed()) {
			myCombo.notifyListeners(eventType, event);
		}
	}
	
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (!myCombo.isDisposed()) {
			myCombo.setVisible(visible);
		}
	}
	
	public boolean getVisible() {
		return (myCombo.isDisposed()) ? false : myCombo.getVisible();
	}
	
	/**
	 * Widget data is stored on the inner combo, not on this composite.
	 */
	public Object getData() {
		return (myCombo.isDisposed()) ? null : myCombo.getData();
	}
	
	public void setData(final Object obj) {
		if (!myCombo.isDisposed()) {
			myCombo.setData(obj);
		}
	}
	
	public Object getData(final String keyName) {
		return (myCombo.isDisposed()) ? null : myCombo.getData(keyName);
	}
	
	public void setData(final String keyName, final Object obj){
		if (!myCombo.isDisposed()) {
			myCombo.setData(keyName, obj);
		}
	}
	
	/**
	 * Callers can set fromMe to true around their own text changes to stop completion from running
	 * on them.
	 */
	public final boolean isFromMe() {
		return fromMe;
	}
	public final void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}
	public final Combo getMyCombo() {
		return myCombo;
	}
	
	/**
	 * This class uses only getText, as both the combo entry and the completion text.
	 */
	public interface ICompletionComboItem extends StatusList.IStatusListItem {
		public Integer getId();
		
		public String getText();
		public String getTextForCleanupEditor();
		public void delete();
		
		public void replace(int position, int length);
		
		public void deactivate();
		public boolean isActive();
		
	}	

}
