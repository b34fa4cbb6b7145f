/*
 * A Group adapted to a form toolkit that adds itself to a static list when created and removes
 * itself when disposed, so the list tracks the live groups across the whole program. Every
 * construction also calls RedrawListener.start. The list is shared by all instances and is
 * returned directly.
 */
package ca.ralvivio.controls.form;

import java.util.ArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormGroup extends Group
{
	/**
	 * Holds every group created and not yet disposed, since the dispose listener removes each one.
	 */
	static ArrayList <FormGroup> lstGroups = new ArrayList <FormGroup> ();
	public FormGroup( Composite parent, String text, int style, FormToolkit toolkit)
	{
		super( parent, style );
		toolkit.adapt(this);
		setText(text);
		lstGroups.add(this);
		RedrawListener.start(); 
		// Inside the anonymous listener, this would mean the listener, so the group is captured as
		// me.
		final FormGroup me = this;
		addDisposeListener( new DisposeListener() {
			public void widgetDisposed( DisposeEvent event )
			{
				lstGroups.remove( me );
			}
		} );
	}

	/**
	 * Left empty so SWT allows subclassing Group.
	 */
	protected void checkSubclass( )
	{
	}

	/**
	 * Returns the shared list itself, not a copy, so callers see later additions and removals.
	 */
	public static ArrayList<FormGroup> getListGroups( )
	{
		return lstGroups;
	}
}
