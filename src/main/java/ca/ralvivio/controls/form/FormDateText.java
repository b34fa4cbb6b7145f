/*
 * Extends DateText with form-toolkit styling and a painted one-pixel border, and forwards focus,
 * visibility, listener, event and data calls to the inherited myText control. Once myText is
 * disposed, these forwarders do nothing or return false or null. Every instance shares one static
 * border colour, read again at each paint.
 */
package ca.ralvivio.controls.form;

import ca.ralvivio.controls.DateText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormDateText extends DateText {
    protected Canvas        canvas;
    /**
     * Created on the default display when the class loads, and shared by every instance.
     */
    static  Color           baseColor = new Color(Display.getDefault(), 128, 128, 128);

	@SuppressWarnings("restriction")
    public FormDateText(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		toolkit.adapt(this);
		canvas = this;
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.setForeground(baseColor);
                // Subtracting 1 keeps the outline inside the control, since drawRectangle covers
                // width+1 by height+1 pixels; for a 120x24 control the border runs from (0,0) to
                // (119,23).
                e.gc.drawRectangle(0, 0, canvas.getSize().x - 1, canvas.getSize().y- 1);
            }
        });
	}

	public boolean setFocus() {
		return myText.isDisposed() ? false :myText.setFocus();
	}
	
	/**
	 * Disposes the current shared colour before storing the new one, so the passed colour becomes
	 * owned here and is disposed by the next call. Existing instances use it on their next
	 * repaint.
	 */
	public static void setColorAtIntro(Color clValueBackground) {
		if ( baseColor != null && !baseColor.isDisposed() )
			baseColor.dispose();
		baseColor = clValueBackground;
	}
	
	public void addKeyListener(KeyListener kl) {
		if ( !myText.isDisposed() )
			myText.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml) {
		if ( !myText.isDisposed() )
			myText.addModifyListener(ml);
	}
	
	public void addVerifyListener(VerifyListener ml) {
		if ( !myText.isDisposed() )
			myText.addVerifyListener(ml);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if ( !myText.isDisposed() )
			myText.setVisible(visible);
	}
	
	public boolean getVisible() {
		return myText.isDisposed() ? false : myText.getVisible();
	}
	
	public void notifyListeners(int eventType, Event event) {
		if ( !myText.isDisposed() )
			myText.notifyListeners(eventType, event);
	}

	public Object getData() {
		return myText.isDisposed() ? null : myText.getData();
	}

	public void setData(Object obj) {
		if ( !myText.isDisposed() )
			myText.setData(obj);
	}

	public Object getData(String key) {
		return myText.isDisposed() ? null : myText.getData(key);
	}

	public void setData(String key, Object obj) {
		if ( !myText.isDisposed() )
			myText.setData(key, obj);
	}

}
