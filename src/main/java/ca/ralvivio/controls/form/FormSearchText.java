/*
 * Combines a masked text field and a "..." push button inside one bordered canvas for Eclipse
 * Forms, laid out with FormLayout. The button sits at the right edge, 30 pixels wide, and the text
 * fills the rest. The constructor builds both children, draws the border through a paint listener
 * and limits the tab list to the text. Text content, key, modify, verify and focus listeners,
 * selection, data and visibility calls go to the inner text, while selection listeners go to the
 * button. Each forwarding method checks the inner text for disposal first.
 */
package ca.ralvivio.controls.form;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.MaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormSearchText extends Canvas
{
	protected Canvas canvas; //permet de tracer le rectangle de bordure
	private final FormMaskedText myText;
	public FormButton myButton;
	/**
	 * Border color for this instance, copied from baseColor at construction, so a later
	 * setColorAtIntro only reaches controls built afterwards.
	 */
	protected RGB color = new RGB( 128, 128, 128 );
	/**
	 * Color resource built from color inside the paint listener and disposed together with this
	 * control.
	 */
	Color theColor;

	static RGB baseColor = new RGB( 128, 128, 128 );
	
	public FormSearchText( Composite parent, FormToolkit toolkit, String mask, int valid, int upper, int border)
	{
		super( parent, SWT.NONE );
		setLayout( new FormLayout ());
		myText = new FormMaskedText( this,toolkit, mask, valid, upper, border);
		myButton = new FormButton( this,"...", SWT.PUSH, toolkit );
		toolkit.adapt( this );
		canvas = this;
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
				// A new Color is made only when none exists, it was disposed, or its RGB no longer
				// matches color; the old one is disposed first so each control holds at most one.
				if( theColor == null  || theColor.isDisposed() || !theColor.getRGB().equals( color ) )
				{
					if( theColor != null &&  !theColor.isDisposed() )	theColor.dispose();
					theColor = new Color(  Display.getDefault(), color.red, color.green, color.blue ) ;
				}
				e.gc.setForeground( theColor  );	
				e.gc.drawRectangle( 0, 0, canvas.getSize().x - 1, canvas.getSize().y - 1 );
       }
		} );

		myText.addTraverseListener( new TraverseListener( )
		{
			public void keyTraversed( TraverseEvent e )
			{
				if ( e.detail == SWT.TRAVERSE_TAB_NEXT )
				{
					e.doit = true;
				}
			}
		} );
		FormData data;

		data = new FormData( );
		data.right = new FormAttachment(  100 );
		// When ControlsPlugin.ON_MAC is set, the button is attached to the canvas edges with
		// offsets of -3 and +8 and a fixed 22-pixel height; otherwise it follows the top and
		// bottom of the text.
		if( ControlsPlugin.ON_MAC ) {
		    data.top = new FormAttachment( 0, -3 );
		    data.bottom = new FormAttachment( 100, 8 );
		    data.height = 22;
		} else {
		    data.top = new FormAttachment( myText, 0, SWT.TOP );
		    data.bottom = new FormAttachment( myText, 0, SWT.BOTTOM );
		    
		}
		data.width = 30;
		myButton.setLayoutData( data );
		
		data = new FormData( );
		data.left = new FormAttachment( 0 );
		// Attaching the text's right edge to the button keeps the two from overlapping at any
		// canvas width.
		data.right = new FormAttachment( myButton );
		data.top = new FormAttachment( 0 );
		data.bottom = new FormAttachment( 100 );
		myText.setLayoutData( data );
		// Only the text is in the tab list, so Tab traversal skips the button.
		setTabList( new Control[]{myText} );
		
	}
	public Point computeSize(int wHint, int hHint, boolean changed) 
	{
		Point size = super.computeSize(wHint, hHint, changed);
		// With no height hint the height comes from the text alone, so the button does not make the
		// row taller.
		if( hHint == SWT.DEFAULT ) {
			size.y = myText.computeSize(wHint, hHint, changed).y;	
		}
		return size;
	}
	
    public Text getTextControl( )
	{
		// Returns the Text inside the masked field, or null once that field is disposed.
		return myText.isDisposed()? null: myText.myText;
	}
	public void setText( String text )
	{
		if( !myText.isDisposed() ) myText.setText( text );
	}
	public String getText( )
	{
		// Returns an empty string, not null, when the inner field is disposed.
		return myText.isDisposed()? "": myText.getText( );
	}
	
	public FormSearchText( Composite parent, FormToolkit toolkit, String mask, int valid, int upper )
	{
		this( parent, toolkit, mask, valid, upper, SWT.NONE );
	}
    public FormSearchText( Composite parent, FormToolkit toolkit, String mask )
    {
        this( parent, toolkit, mask, MaskedText.VALID_WITH_COLOR, MaskedText.CASE_NORMAL );
    }
    public void setEnabled( boolean value )
    {
        super.setEnabled( value );
        // Enabling cascades to both children so the button and the text follow the canvas state.
        if ( !myButton.isDisposed() ) myButton.setEnabled( value );
        if( !myText.isDisposed() ) myText.setEnabled( value );
    }
	public FormSearchText( Composite parent,  FormToolkit toolkit, String mask, int border )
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
		// Only the RGB is kept, so the caller keeps ownership of the Color and may dispose it.
		baseColor = clValueBackground.getRGB();
	}
	public void addKeyListener(KeyListener kl) 
	{
		if( !myText.isDisposed() )myText.addKeyListener( kl );
	}
	public void addModifyListener(ModifyListener ml) 
	{
		if( !myText.isDisposed() ) myText.addModifyListener(ml);
	}
	public void addVerifyListener(VerifyListener vl) 
	{
		if( !myText.isDisposed() ) myText.addVerifyListener(vl);
	}
	public void addSelectionListener(SelectionListener sl) 
	{
		// Selection listeners are attached to the button, so they fire when "..." is pressed, not
		// on text changes.
		if( !myText.isDisposed() ) myButton.addSelectionListener(sl);
	}
	public void addFocusListener(FocusListener fl) 
    {
		if( !myText.isDisposed() ) myText.addFocusListener( fl );
    }
	public void setEchoChar( char c )
	{
		if( !myText.isDisposed() ) myText.setEchoChar( c );
	}
	public void setTextLimit( int limit )
	{
		if( !myText.isDisposed() ) myText.setTextLimit( limit );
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
		return myText.isDisposed()? false: myText.getVisible( );
	}
	public Object getData( )
	{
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
	public boolean getFromMe( )
	{
		return myText.isDisposed()? false: myText.fromMe;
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
}
