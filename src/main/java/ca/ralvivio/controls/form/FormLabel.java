/*
 * Wraps an SWT Label, created through the form toolkit, in a FillLayout composite. Text,
 * alignment, visibility, event and data calls go to the label, with the same checks on disposal as
 * the other form wrappers. At construction each instance copies the RGB of a class-wide base
 * colour into its own Color, and disposes that copy when the wrapper is disposed. Because of this,
 * setColorAtIntro affects only labels built after it is called.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormLabel extends Composite {
	private final 	FormToolkit		toolkit;
	public Label 					myLabel;
	protected Color colorForeground;
	/**
	 * Black by default; only its RGB is read, by createPartControl.
	 */
	private static Color			baseColorForeground = new Color(Display.getDefault(), 0, 0, 0);

	public FormLabel(Composite parent, String strText, int style, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		createPartControl(this, strText, style);
	    addDisposeListener(new DisposeListener() {
	    	public void widgetDisposed(DisposeEvent arg0) {
	    		if ( colorForeground != null && !colorForeground.isDisposed() )
	    			colorForeground.dispose();
	    	}
	    });
	}


	/**
	 * Called from the constructor with the wrapper itself as parent; it uses toolkit to create and
	 * adapt widgets, so it must run after that field is assigned.
	 */
	public void createPartControl(Composite parent, String strText, int style) {
		parent.setLayout(new FillLayout());
		// The label is created with a placeholder text and gets strText just below.
		myLabel = toolkit.createLabel(parent, " ", style);
		toolkit.adapt(parent);
		myLabel.setText(strText);
		colorForeground = new Color(Display.getDefault(), baseColorForeground.getRGB() );
		myLabel.setForeground(colorForeground);
		
		// Mouse down and mouse up only force a repaint of the label; double-clicks do nothing.
		myLabel.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
				myLabel.redraw();
			}
			@Override
			public void mouseUp(MouseEvent e) {
				myLabel.redraw();
			}
		});
	}

	public String getText() {
		return myLabel.isDisposed() ? "" : myLabel.getText();
	}
	
	public Object getData() {
		return myLabel.isDisposed() ? null : myLabel.getData();
	}

	public void setData(Object obj) {
		if ( !myLabel.isDisposed() )
			myLabel.setData(obj);
	}

	public Object getData(String key) {
		return myLabel.isDisposed() ? null : myLabel.getData(key);
	}


	public void setData(String key, Object obj) {
		if ( !myLabel.isDisposed() )
			myLabel.setData(key, obj);
	}
	
	/**
	 * Disposes the previous base colour, so the passed colour becomes owned here; labels already
	 * built keep their own copied colour and are unaffected.
	 */
	public static void setColorAtIntro(Color clValueForeground) {
		if ( baseColorForeground != null && !baseColorForeground.isDisposed() )
			baseColorForeground.dispose();
		
		baseColorForeground = clValueForeground;
	}
	
	
	/**
	 * @return the colorForeground
	 */
	public Color getColorForeground() {
		return colorForeground;
	}


	/**
	 * @param colorForeground the foreground color to apply to the label
	 */
	public void setColorForeground(Color colorForeground) {
		// Applies the given colour to the label only and ignores null. colorForeground keeps the
		// instance's own copy, so getColorForeground still returns that copy and the dispose
		// listener frees only it. The passed colour stays the caller's.
		if ( !this.myLabel.isDisposed() && (colorForeground != null) && myLabel != null && !myLabel.isDisposed() )
			this.myLabel.setForeground(colorForeground);
	}


	public void setText(String value) {
		if ( !myLabel.isDisposed() )
			this.myLabel.setText(value);
	}
	
	public void setVisible(boolean visible) {
		// Hides or shows the wrapper and the label together; getVisible reads only the label's
		// flag.
		super.setVisible(visible);
		if ( !myLabel.isDisposed() )
			myLabel.setVisible(visible);
	}
	
	public boolean getVisible() {
		return myLabel.isDisposed() ? false : myLabel.getVisible();
	}
	
	public void notifyListeners(int eventType, Event event) {
		if ( !myLabel.isDisposed() )
			myLabel.notifyListeners(eventType, event);
	}


	public void setAlignment(int alignment) {
		if ( !myLabel.isDisposed() )
			myLabel.setAlignment(alignment);
	}
	
	
}
