/*
 * Wraps a single SWT Text in a composite that draws a one-pixel border around it, in a colour each
 * instance copies from a shared base colour when it is built. Most state calls on the wrapper go
 * to the inner Text if it is not disposed, and return "", false, 0 or null once it is. Enabled and
 * visible are applied to both the composite and the Text. The Text selects all its content on
 * focus, lets Tab move focus on, and cuts any text past its limit.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormText extends Composite
{
	public Text myText;
	protected Composite composite;
	protected Color color;
	/**
	 * Shared by all instances and created when the class loads; setColorAtIntro replaces it, and
	 * only controls built afterwards copy the new RGB.
	 */
	private static Color baseColor = new Color(Display.getDefault(),128, 128, 128);

	public FormText(final Composite parent, final FormToolkit toolkit)
	{
		this(parent, toolkit, SWT.NONE);
		
	}
	
	public FormText(final Composite parent, final FormToolkit toolkit, final int style)
	{
		super(parent, SWT.NONE);
		
		FillLayout layout = new FillLayout();
		// The 3-pixel vertical and 1-pixel horizontal margins keep the Text clear of the border
		// that the paint listener draws on the composite's edge.
		layout.marginHeight = 3;
		layout.marginWidth = 1;
		this.setLayout(layout);

		myText = new Text(this, style);
		toolkit.adapt(this);

		composite = this;
		// Each control copies the base RGB into its own Color, so the dispose listener below frees
		// only this copy and the shared base colour stays alive.
		color = new Color(Display.getDefault(), baseColor.getRGB());
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent arg0) {
				 if(color!=null && !color.isDisposed()){ color.dispose(); }
				
			}
		});
		addPaintListener(new PaintListener()
		{
			public void paintControl(final PaintEvent e)
			{
				e.gc.setForeground(color);
				// Subtracting 1 keeps the outline inside the control: for a 100×20 control the
				// rectangle covers pixels 0–99 by 0–19.
				e.gc.drawRectangle(0, 0, composite.getSize().x - 1, composite
						.getSize().y - 1);
			}
		});

		myText.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				// Selecting everything on focus lets typed input replace the current value.
				myText.selectAll();
			}
		});

		myText.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(final TraverseEvent e)
			{
				// Forcing doit lets Tab move focus to the next control even where the Text would
				// otherwise keep the key.
				if(e.detail == SWT.TRAVERSE_TAB_NEXT){ e.doit = true; }
			}
		});
		
		myText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				int textLimit = ((Text)e.widget).getTextLimit();
				// Text past the limit is cut back. The setText call fires this listener again, but
				// the length then equals the limit, so it stops there.
				if (textLimit != -1)
					if (((Text)e.widget).getText().length() > textLimit)
						((Text)e.widget).setText(((Text)e.widget).getText().substring(0, textLimit));
		}});
		
		
		
	}

	public void setEnabled(final boolean value)
	{
		super.setEnabled(value);
		if (! myText.isDisposed())
			myText.setEnabled(value);
	}

	public void setText(String value)
	{
		if (! myText.isDisposed())
			myText.setText(value);
	}
	
	public String getText()
	{
		return (myText.isDisposed() ? "" : myText.getText());
	}
	
	public boolean setFocus()
	{
		return (myText.isDisposed() ? false : myText.setFocus());
	}

	public static void setColorAtIntro(Color clValueBackground)
	{
		// The previous base colour is disposed before the new one is stored, so the caller hands
		// over ownership of the Color passed in.
		if(baseColor!=null && !baseColor.isDisposed()){ baseColor.dispose(); }
		baseColor = clValueBackground;
	}
	
	/**
	 * The given Color is stored as is, so it is disposed together with this control by the dispose
	 * listener, or by the next call, which releases the Color it replaces.
	 */
	public void setColor(Color clValueBackground)
	{
		// Passing the current colour again skips disposal, so that colour stays usable.
		if(color!=null && color!=clValueBackground && !color.isDisposed()){ color.dispose(); }
		color = clValueBackground;
		redraw();
	}

	public void addKeyListener(KeyListener kl)
	{
		if (! myText.isDisposed())
			myText.addKeyListener(kl);
	}
	
	public void addModifyListener(ModifyListener ml)
	{
		if (! myText.isDisposed())
			myText.addModifyListener(ml);
	}

	public void setTextLimit(int limit)
	{
		if (! myText.isDisposed())
			myText.setTextLimit(limit);
	}

	public void addVerifyListener(VerifyListener vl)
	{
		if (! myText.isDisposed())
			myText.addVerifyListener(vl);
	}

	public Point getSelection()
	{
		return (myText.isDisposed() ? null : myText.getSelection());
	}

	public void setSelection(int start, int end)
	{
		if (! myText.isDisposed())
			myText.setSelection(start, end);
	}

	public int getCaretPosition()
	{
		return (myText.isDisposed() ? 0 : myText.getCaretPosition());
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (! myText.isDisposed())
			myText.setVisible(visible);
	}

	public boolean getVisible()
	{
		// Visibility is read from the Text alone, although setVisible changes both the composite
		// and the Text.
		return (myText.isDisposed() ? false : myText.getVisible());
	}

	public void notifyListeners(int eventType, Event event)
	{
		if (! myText.isDisposed())
			myText.notifyListeners(eventType, event);
	}

	/**
	 * Data lives on the inner Text, not on the composite, so a value set through these overrides
	 * is read back only through them.
	 */
	public Object getData()
	{
		return (myText.isDisposed() ? null : myText.getData());
	}

	public void addFocusListener(FocusListener focusListener)
	{
		if (! myText.isDisposed())
			myText.addFocusListener(focusListener);
	}

	public void setData(Object obj)
	{
		if (! myText.isDisposed())
			myText.setData(obj);
	}

	public Object getData(String key)
	{
		return (myText.isDisposed() ? null : myText.getData(key));
	}

	public void setData(String key, Object obj)
	{
		if (! myText.isDisposed())
			myText.setData(key, obj);
	}

	public void setEditable(boolean b)
	{
		if (! myText.isDisposed())
			myText.setEditable(b);
	}

	public boolean getEditable()
	{
		return (myText.isDisposed() ? false : myText.getEditable());
	}

	public void setFont(Font font)
	{
		if (! myText.isDisposed())
			myText.setFont(font);
	}

}
