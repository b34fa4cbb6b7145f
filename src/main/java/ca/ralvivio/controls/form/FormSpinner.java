/*
 * Pairs a label and a spinner side by side in a bordered composite for Eclipse Forms. A FillLayout
 * with zero margins gives the two equal shares of the width. A paint listener draws a one-pixel
 * border whose Color is rebuilt when the per-instance RGB changes and is disposed with the
 * composite. Value, range, digits, data and visibility calls go to the spinner, while setText
 * writes to the label. Each checks the spinner for disposal first and returns 0, an empty string,
 * null or false when it is gone.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormSpinner extends Composite
{
	public Spinner mySpinner;
	public Label myLabel;
	protected Composite composite; //permet de tracer le rectangle de bordure
	/**
	 * Per-instance border RGB, taken from baseColor at construction and changed by setColor.
	 */
	protected RGB color = new RGB( 128, 128, 128 );
	Color theColor;

	static RGB baseColor = new RGB( 128, 128, 128 );
	
	public FormSpinner( Composite parent,  FormToolkit toolkit)
	{
		this(parent, toolkit, SWT.NONE);
	}
	public FormSpinner( Composite parent,  FormToolkit toolkit, int style)
	{
		super( parent, SWT.NONE );
		FillLayout lay = new FillLayout();
		lay.marginHeight = 0; lay.marginWidth = 0;
		setLayout( lay );
		myLabel = toolkit.createLabel( this,"", SWT.NONE);
		mySpinner = new Spinner( this, style );
		toolkit.adapt( this );
		composite = this;
		color = baseColor;
		
		addDisposeListener ( new  DisposeListener( ) {
					
					public void widgetDisposed( DisposeEvent event )
					{
						if( theColor != null && !theColor.isDisposed())
							theColor.dispose();
						
					}
				});

		addPaintListener( new PaintListener() {
			public void paintControl( PaintEvent e )
			{
				// Rebuilds the Color only when it is missing, disposed or stale, so a setColor
				// call takes effect on the next paint without keeping the previous one alive.
				if( theColor == null  || theColor.isDisposed() || !theColor.getRGB().equals( color ) )
				{
					if( theColor != null &&  !theColor.isDisposed() )	theColor.dispose();
					theColor = new Color(  Display.getDefault(), color.red, color.green, color.blue ) ;
				}
				e.gc.setForeground( theColor  );	
				e.gc.drawRectangle( 0, 0, composite.getSize().x - 1, composite.getSize().y - 1 );
       }
		} );

		mySpinner.addTraverseListener( new TraverseListener()
		{
			public void keyTraversed( TraverseEvent e )
			{
				if ( e.detail == SWT.TRAVERSE_TAB_NEXT )
				{
					e.doit = true;
				}
			}
		} );

		
    }
	public void setMinMax( int min, int max )
	{
		if ( !mySpinner.isDisposed() )
		{
			// The maximum goes first: SWT ignores a minimum above the current maximum.
			mySpinner.setMaximum( max );
			mySpinner.setMinimum( min );
		}
	}

	public void setMin( int min )
	{
		if ( !mySpinner.isDisposed() )
		{
			mySpinner.setMinimum( min );
		}
	}

	public void setMax( int max )
	{
		if ( !mySpinner.isDisposed() )
		{
			mySpinner.setMaximum( max );
		}
	}
	public void setDigits( int digits )
	{
		if ( !mySpinner.isDisposed() )
		{
			mySpinner.setDigits( digits );
		}
	}
	public int getDigits( )
	{
		return mySpinner.isDisposed()? 0: mySpinner.getDigits( );
	}
	public void setValue( int value )
	{
		if ( !mySpinner.isDisposed() )
		{
			mySpinner.setSelection( value );
		}
	}

	public int getValue( )
	{
		return mySpinner.isDisposed() ? 0 : mySpinner.getSelection( );
	}
	public String getText( )
	{
		// Gives the raw integer selection, ignoring digits: with 2 digits and a selection of 1234
		// the result is "1234", not "12.34".
		return mySpinner.isDisposed() ? "" : String.valueOf( getValue() );
	}

	public void setStringValue( String value )
	{
		if ( !mySpinner.isDisposed() )
		{
			// Integer.MIN_VALUE marks "no value"; null or empty input leaves the selection
			// unchanged, as does text that parses to exactly Integer.MIN_VALUE.
			int iValue = Integer.MIN_VALUE;
			try
			{
				if ( value != null && value.length( ) > 0 )
				{
					iValue = Integer.parseInt( value );
					if( iValue != Integer.MIN_VALUE ) mySpinner.setSelection( iValue );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace( );
			}
		}
	}
	
	public void setText( String s )
	{
		// The string goes to the label, not the spinner; setValue or setStringValue changes the
		// number.
		if( !mySpinner.isDisposed() ) myLabel.setText( s );
	}
	
	public boolean setFocus()
	{
		return mySpinner.isDisposed()? false :mySpinner.setFocus();
	}

	/**
	 * Method to change some defaults colors
	 * @param clValueBackground
	 */
	public static void setColorAtIntro( Color clValueBackground )
	{
		baseColor = clValueBackground.getRGB();
	}
	
	public void setColor( Color clValueBackground )
	{
		// Only the RGB is stored; redraw triggers the paint listener, which builds the matching
		// Color.
		color = clValueBackground.getRGB();
		redraw();
	}
	
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		if( !mySpinner.isDisposed() ) mySpinner.setVisible( visible );
	}
	public boolean getVisible( )
	{
		return mySpinner.isDisposed()? false: mySpinner.getVisible( );
	}
	public Object getData( )
	{
		return mySpinner.isDisposed()? null: mySpinner.getData( );
	}
	public void setData( Object obj )
	{
		if( !mySpinner.isDisposed() ) mySpinner.setData( obj );
	}
	public Object getData( String key )
	{
		return mySpinner.isDisposed()? null: mySpinner.getData( key );
	}
	public void setData( String key, Object obj )
	{
		if( !mySpinner.isDisposed() ) mySpinner.setData( key, obj );
	}
	
}
