/*
 * Wraps one SWT Combo in a FillLayout composite so the combo fills the wrapper and both get the
 * form toolkit's styling. Callers reach the items, text, selection, listeners and data through the
 * wrapper. Each forwarding method first checks whether the inner combo is disposed. If it is,
 * queries return a fixed default ("", 0, false or null) and mutators do nothing, so late calls do
 * not touch a disposed widget.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormCombo extends Composite {
	public Combo myCombo;

	public FormCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		FillLayout fl = new FillLayout();
		setLayout(fl);
		// The combo gets the same style bits as the wrapper, so a style such as read-only reaches
		// the control that acts on it.
		myCombo = new Combo(this, style);
		toolkit.adapt(myCombo);
		toolkit.adapt(this);
	}

	public boolean setFocus() {
		return myCombo.isDisposed() ? false : myCombo.setFocus();
	}

	public void select(int value) {
		if ( !myCombo.isDisposed() )
			myCombo.select(value);
	}

	public int getSelectionIndex() {
		// Gives 0 once the combo is disposed, while a live combo with nothing selected reports -1.
		return myCombo.isDisposed() ? 0 : myCombo.getSelectionIndex();
	}

	public String getText() {
		return myCombo.isDisposed() ? "" : myCombo.getText();
	}

	public void setText(String text) {
		if ( !myCombo.isDisposed() )
			myCombo.setText(text);
	}

	public void add(String text) {
		if ( !myCombo.isDisposed() )
			myCombo.add(text);
	}

	public void setItems(String[] items) {
		if ( !myCombo.isDisposed() )
			myCombo.setItems(items);
	}

	public void addSelectionListener(SelectionListener sl) {
		if ( !myCombo.isDisposed() )
			myCombo.addSelectionListener(sl);
	}

	public void addKeyListener(KeyListener kl) {
		if ( !myCombo.isDisposed() )
			myCombo.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml) {
		if ( !myCombo.isDisposed() )
			myCombo.addModifyListener(ml);
	}

	public void removeAll() {
		if ( !myCombo.isDisposed() )
			myCombo.removeAll();
	}
	
	public void remove(int i) {
		if ( !myCombo.isDisposed() )
			myCombo.remove(i);
	}
	
	public void add(String text, int i) {
		if ( !myCombo.isDisposed() )
			myCombo.add(text, i);
	}
	
	public int getItemCount() {
		return myCombo.isDisposed() ? 0 : myCombo.getItemCount();
	}
	
	public void setVisible(boolean visible) {
		// Hides or shows the wrapper and the combo together; getVisible below reads only the
		// combo's flag.
		super.setVisible(visible);
		if ( !myCombo.isDisposed() )
			myCombo.setVisible(visible);
	}

	public boolean getVisible() {
		return myCombo.isDisposed() ? false : myCombo.getVisible();
	}

	public void notifyListeners(int eventType, Event event) {
		if ( !myCombo.isDisposed() )
			myCombo.notifyListeners(eventType, event);
	}

	/**
	 * The data overrides read and write on the inner combo, so data set through the wrapper is
	 * what listeners see on the combo widget in their events.
	 */
	public Object getData() {
		return myCombo.isDisposed() ? null : myCombo.getData();
	}

	public void setData(Object obj) {
		if ( !myCombo.isDisposed() )
			myCombo.setData(obj);
	}

	public Object getData(String key) {
		return myCombo.isDisposed() ? null : myCombo.getData(key);
	}


	public void setData(String key, Object obj) {
		if ( !myCombo.isDisposed() )
			myCombo.setData(key, obj);
	}

}
