/*
 * Wraps a masked text field for use in Eclipse Forms. The toolkit adapts it, a paint listener
 * draws a one-pixel border in a color shared by every instance, and Tab moves focus out of the
 * inner text. Most overrides forward listeners, selection, caret, data and tooltip to the inner
 * text widget myText rather than to the outer control. Each checks first that the widget is not
 * disposed, returning null, 0 or false when it is. Only setVisible acts on both the outer control
 * and the inner text.
 */
package ca.ralvivio.controls.form;

import ca.ralvivio.controls.MaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormMaskedText extends MaskedText
{
	protected Canvas canvas;
	/**
	 * Static, so one color serves every instance; it is read at paint time, so replacing it
	 * through setColorAtIntro changes all controls on their next repaint.
	 */
	static Color baseColor = new Color( Display.getDefault( ), 128, 128, 128 );

	public FormMaskedText ( Composite parent, FormToolkit toolkit, String mask, int valid, int upper, int border )
	{
		super(parent, border , mask, valid, upper);
		toolkit.adapt( this );
		canvas = this;
        
		addPaintListener( new PaintListener() {
			public void paintControl( PaintEvent e )
			{
				e.gc.setForeground( baseColor );
				// Subtracting one keeps the right and bottom edges inside the control: a 100 by 20
				// control gets a rectangle from (0,0) to (99,19).
				e.gc.drawRectangle( 0, 0, canvas.getSize( ).x - 1, canvas.getSize( ).y - 1 );
			}
		} );
		
		myText.addTraverseListener( new TraverseListener( )
		{
			public void keyTraversed( TraverseEvent e )
			{
				// Setting doit on a Tab-next traversal makes Tab move focus to the next control
				// instead of being taken as input by the text.
				if ( e.detail == SWT.TRAVERSE_TAB_NEXT )
				{
					e.doit = true;
				}
			}
		} );
	}
	public FormMaskedText ( Composite parent, FormToolkit toolkit, String mask, int valid, int upper )
	{
		this( parent, toolkit, mask, valid, upper, SWT.NONE );
	}
    public FormMaskedText ( Composite parent, FormToolkit toolkit, String mask )
    {
        this( parent, toolkit, mask, VALID_WITH_COLOR, CASE_NORMAL );
    }
    public void setEnabled( boolean value )
    {
        super.setEnabled( value );
    }
	public FormMaskedText( Composite parent,  FormToolkit toolkit, String mask, int border )
	{
		this(parent, toolkit, mask, MaskedText.VALID_WITH_COLOR, MaskedText.CASE_NORMAL, border);
	}
	public boolean setFocus()
	{
		return myText.isDisposed()? false :myText.setFocus();
	}

	/**
	 * Method to change some defaults colors
	 * @param clValueBackground
	 */
	public static void setColorAtIntro( Color clValueBackground )
	{
		// Disposes the previous shared color before storing the new one, so the Color passed in is
		// owned by the class from then on and will be disposed by the next call.
		if( baseColor != null && !baseColor.isDisposed() ) baseColor.dispose();
		baseColor = clValueBackground;
	}
	public void addKeyListener(KeyListener kl) 
	{
		if( !myText.isDisposed() )myText.addKeyListener( kl );
	}
	public void addModifyListener(ModifyListener ml) 
	{
		if( !myText.isDisposed() ) myText.addModifyListener(ml);
	}
	public void addFocusListener(FocusListener fl) 
    {
		if( !myText.isDisposed() ) myText.addFocusListener( fl );
    }
	public void addVerifyListener(VerifyListener ml) 
	{
		if( !myText.isDisposed() ) myText.addVerifyListener(ml);
	}
	public Point getSelection( )
	{
		return myText.isDisposed()? null: myText.getSelection( );
	}
	public void setSelection( int start, int end )
	{
		if( !myText.isDisposed() ) myText.setSelection( start, end );
	}
	public int getCaretPosition( )
	{
		return myText.isDisposed()? 0: myText.getCaretPosition( );
	}
	public void setEchoChar( char c )
	{
		if( !myText.isDisposed() ) myText.setEchoChar( c );
	}

	public void notifyListeners( int eventType, Event event )
	{
		if( !myText.isDisposed() ) myText.notifyListeners( eventType, event );
	}
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		if( !myText.isDisposed() ) myText.setVisible( visible );
	}
	public boolean getVisible( )
	{
		// Reports the inner text's visibility, not this control's.
		return myText.isDisposed()? false: myText.getVisible( );
	}
	public Object getData( )
	{
		// Data is kept on the inner text, so these getData and setData overrides read and write
		// that widget's data table, not this control's.
		return myText.isDisposed()? null: myText.getData( );
	}
	public void setData( Object obj )
	{
		if( !myText.isDisposed() ) myText.setData( obj );
	}
	public Object getData( String key )
	{
		return myText.isDisposed()? null: myText.getData( key );
	}
	public void setData( String key, Object obj )
	{
		if( !myText.isDisposed() ) myText.setData( key, obj );
	}
	public void setToolTipText( String string )
	{
		if( !myText.isDisposed() ) myText.setToolTipText( string );
	}
	
}
