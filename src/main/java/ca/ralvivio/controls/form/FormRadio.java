/*
 * Radio button adapted to an Eclipse Forms toolkit. Every instance adds itself to a static list on
 * construction and removes itself when disposed, so getListRadios returns the radios still alive.
 */
package ca.ralvivio.controls.form;

import java.util.ArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormRadio extends Button
{
	static ArrayList <FormRadio> lstRadios = new ArrayList <FormRadio> ();
	public FormRadio( Composite parent, String text, int border, FormToolkit toolkit)
	{
		this(parent, border);
		toolkit.adapt(this, true, true);
		setText(text);
	}

	@Deprecated
    public FormRadio( Composite parent, int border )
	{
		super( parent, border );
		lstRadios.add(this);
		RedrawListener.start(); 
		final FormRadio me = this;
		addDisposeListener( new DisposeListener() {
			public void widgetDisposed( DisposeEvent event )
			{
				lstRadios.remove( me );
			}
		} );
		
		
	}

	/**
	 * The empty override lets SWT's Button be subclassed; the default check refuses subclasses
	 * outside SWT.
	 */
	protected void checkSubclass( )
	{
	}

	public static ArrayList<FormRadio> getListRadios( )
	{
		return lstRadios;
	}
}
