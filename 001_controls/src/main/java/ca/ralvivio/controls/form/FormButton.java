package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite holding one Button under a zero-margin FillLayout. Most methods forward to the button
 * and do nothing, or return false, "" or null, once it is disposed.
 */
public class FormButton extends Composite {
	private final FormToolkit		toolkit;
	public Button 					myButton;
	protected String				strTextm 			= "";
	protected boolean				isClic 				= false;
	protected boolean				isResize			= false;
	protected Image					imageIcon;
	protected static Font			font;

	public static int				STANDARD_BUTTON_WIDTH = 100;
	public static final boolean		ON_MAC = (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1);
	public static int				STANDARD_BUTTON_WIDTH_INITIAL = 100;
	
	protected Color					activeForegroundColor 		= null;
	
	private static Color colorForeground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	private static Color colorBackground = Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND);

	private static Color colorForegroundDisabled = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
	private static Color colorBackgroundDisabled = Display.getDefault().getSystemColor( SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
	
	public FormButton(Composite parent, String strText, int style, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		createPartControl(this, strText, style);
		// The icon handed to setImage is disposed with the button, so one icon must not be shared
		// between controls.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent d) {
				if ( imageIcon != null && !imageIcon.isDisposed() )
					imageIcon.dispose();
			}
		});	
	}

	public void createPartControl(Composite parent, String strText, int style) {
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		fl.spacing = 0;
		parent.setLayout(fl);

		// On Mac a null or empty label becomes a single space. strTextm keeps it, so getText
		// returns " " there.
		strText = (((ON_MAC) && ((strText == null) || (strText.length() == 0))) ? " " : strText);
		myButton = toolkit.createButton(parent, strText, style);

		toolkit.adapt(parent);
		strTextm = strText;
	}
	
	
	/**
	 * Paints over the button. It fills the inset area with the active foreground color, or with
	 * the enabled or disabled background when none is set. It then draws the icon, or else the
	 * text, in the foreground color. Only setActiveForegroundColor installs it.
	 */
	private PaintListener getPaintListener() {
		paintListener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				RGB activeColor = ((activeForegroundColor != null)  && !activeForegroundColor.isDisposed() ?
						activeForegroundColor.getRGB() : getActiveColorBackground().getRGB());
				PaletteData palette = new PaletteData(
			     0x000000FF,0x0000FF00,0x00FF0000);
				
				// The image is inset from the button and drawn at (3, 3). A 100x30 button gives a
				// 94x24 image, or an 82x13 image on Mac (30 - 18 + 1).
				int soustractionSize = 6;
				int corrHeight = 0;
				if (ON_MAC) {
					soustractionSize = 18;
					corrHeight = 1;
				}

				try { 
					// ImageData needs a positive width and height, so each side is clamped to at
					// least 1. The fill loops then run zero times.
					ImageData imageData = new ImageData(myButton.getBounds().width-  soustractionSize > 0 ? myButton.getBounds().width-  soustractionSize : 1, 
							                            myButton.getBounds().height- soustractionSize + corrHeight > 0 ? myButton.getBounds().height- soustractionSize + corrHeight: 1 , 24, palette);
					// fill the image with the active color, packed as blue/green/red to match the palette masks
					for (int i = 0; i < myButton.getBounds().width - soustractionSize; i++) {
						for (int j = 0; j < myButton.getBounds().height- soustractionSize + corrHeight; j++) {
							// Worked example: RGB(255, 128, 0) packs to 0*65536 + 128*256 + 255 =
							// 33023 (0x0080FF). Here 16^4 = 65536 and 16^2 = 256 act as 16- and
							// 8-bit shifts.
							imageData.setPixel(i, j, activeColor.blue* (int)Math.pow(16, 4)+ activeColor.green*  (int)Math.pow(16, 2) + activeColor.red);		   
						}
					}
					
					Image image = new Image(myButton.getDisplay(), imageData);
	
					e.gc.setFont(font);
					Point textSize = null;
					if (strTextm != null && strTextm.trim().length() > 0)
						textSize = e.gc.textExtent(strTextm);
	
					GC gcImage = new GC(image);
					gcImage.setFont(font);
					gcImage.setForeground(getActiveColorForeground());
					
					// An icon takes precedence over text; both are centred in the inset image.
					if ( imageIcon != null && !imageIcon.isDisposed() )
						gcImage.drawImage( imageIcon, (image.getBounds().width - imageIcon.getBounds().width)/2, (image.getBounds().height- imageIcon.getBounds().height)/2);
					else if ( textSize != null )
						gcImage.drawText(strTextm, (myButton.getSize().x - soustractionSize - textSize.x) / 2,
		 				     (myButton.getSize().y - soustractionSize +  corrHeight - textSize.y) / 2, true);
						
					gcImage.dispose();
					
					// With neither an icon nor non-blank text nothing is drawn, and the button's
					// own painting stays visible.
					if ( imageIcon != null || textSize != null )
						e.gc.drawImage (image, 3, 3);
					
					image.dispose();
				} catch ( Exception ex) {
					ex.printStackTrace();
				}
			}
		} ;
		return paintListener;
	}

	public void setImage(Image image) {
		this.imageIcon  = image;
		if ( !myButton.isDisposed() )
			myButton.setImage(imageIcon);
	}
	
	public void addSelectionListener(SelectionListener sl) {
		if ( !myButton.isDisposed() )
			myButton.addSelectionListener(sl);
	}

	/**
	 * Forwards to the inner button rather than the composite, so the constructor's icon cleanup
	 * runs when the button is disposed. Listeners added after the button is disposed are dropped.
	 */
	public void addDisposeListener(DisposeListener sl) {
		if ( !myButton.isDisposed() )
			myButton.addDisposeListener(sl);
	}

	public void setToolTipText(String s) {
		if ( !myButton.isDisposed() )
			myButton.setToolTipText(s);
	}

	/**
	 * The cached text is what getText returns and what the custom paint draws. It changes only
	 * while the button is alive.
	 */
	public void setText(String strText) {
		if ( !myButton.isDisposed() ) {
			strTextm = strText;
			myButton.setText(strText);
		}
	}

	public void setSelection(boolean val) {
		if ( !myButton.isDisposed() )
			myButton.setSelection(val);
	}

	public boolean getSelection() {
		return myButton.isDisposed() ? false : myButton.getSelection();
	}

	public String getText() {
		return myButton.isDisposed() ? "" : strTextm;
	}

	/**
	 * The composite's enabled state drives the paint colors, so both the composite and the button
	 * are updated.
	 */
	public void setEnabled(boolean val) {
		if ( !myButton.isDisposed() ) {
			myButton.setEnabled(val);
			super.setEnabled(val);	
			myButton.redraw();
		}
	}

	protected Color getActiveColorForeground() {
		return (super.isEnabled() ? colorForeground: colorForegroundDisabled);
	}
	
	protected Color getActiveColorBackground() {
		return (super.isEnabled() ? colorBackground: colorBackgroundDisabled);
	}

	public Object getData() {
		return myButton.isDisposed() ? null : myButton.getData();
	}

	public void setData(Object obj) {
		if ( !myButton.isDisposed() )
			myButton.setData(obj);
	}

	public Object getData(String key) {
		return myButton.isDisposed() ? null : myButton.getData(key);
	}

	public void setData(String key, Object obj) {
		if ( !myButton.isDisposed() )
			myButton.setData(key, obj);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if ( !myButton.isDisposed() )
			myButton.setVisible(visible);
	}
	
	public boolean getVisible() {
		return myButton.isDisposed() ? false : myButton.getVisible();
	}
	
	private 	PaintListener	paintListener;
	private		boolean			isToShowColor		= false;
	
	/**
	 * These colors are static, so they apply to every FormButton painted afterwards. They are
	 * neither copied nor disposed here.
	 */
	public static void setColorAtIntro(Color clValueBackground, Color clValueForeground,
			Color clValueBackgroundDisabled, Color clValueForegroundDisabled) {
		setColorBackground(clValueBackground);
		setColorForeground(clValueForeground);
		
		setColorBackgroundDisabled(clValueBackgroundDisabled);
		setColorForegroundDisabled(clValueForegroundDisabled);
	}
	
	/**
	 * Resets STANDARD_BUTTON_WIDTH and discards any scaling done by setFont, so call this before
	 * setFont.
	 */
	public static void setIsMac(boolean isMac) {
		if ( isMac )  {
			STANDARD_BUTTON_WIDTH_INITIAL  = 115;
		} else {
			STANDARD_BUTTON_WIDTH_INITIAL = 100;
		}
		STANDARD_BUTTON_WIDTH = STANDARD_BUTTON_WIDTH_INITIAL;
	}
	
	@Override
	public void notifyListeners(int eventType, Event event) {
		if ( !myButton.isDisposed() )
			myButton.notifyListeners(eventType, event);
	}
	
	/**
	 * Does not call super.setFont. The font is stored statically for every FormButton's custom
	 * paint and only rescales STANDARD_BUTTON_WIDTH. Only the first FontData is read, so an empty
	 * array fails.
	 */
	@Override
	public void setFont(Font font) {
		FormButton.font = font;
		FontData[] fd = font.getFontData();
		double size = fd[0].getHeight();
		double standardSize = (ON_MAC ? 10 : 9d) ;
		// The ratio equals size / standardSize. A 12-point font gives 12/9 = 1.33, so the width
		// becomes 133 from 100. On Mac, with 115 and base 10, it gives 1.2 and a width of 138.
		double ratio = (size - standardSize)  / standardSize+ 1;
		STANDARD_BUTTON_WIDTH = (int)(STANDARD_BUTTON_WIDTH_INITIAL * ratio);
		
		
	}
		
	/**
	 * @return the colorBackground
	 */
	public static final Color getColorBackground() {
		return colorBackground;
	}

	/**
	 * @param baseColorBackground the baseColorBackground to set
	 */
	public static final void setColorBackground(Color baseColorBackground) {
		FormButton.colorBackground = baseColorBackground;
	}

	/**
	 * @return the colorForeground
	 */
	public static final Color getColorForeground() {
		return colorForeground;
	}

	/**
	 * @param baseColorForeground the baseColorForeground to set
	 */
	public static final void setColorForeground(Color baseColorForeground) {
		FormButton.colorForeground = baseColorForeground;
	}

	/**
	 * @return the colorBackgroundDisabled
	 */
	public static final Color getColorBackgroundDisabled() {
		return colorBackgroundDisabled;
	}

	/**
	 * @param colorBackgroundDisabled the colorBackgroundDisabled to set
	 */
	public static final void setColorBackgroundDisabled(Color colorBackgroundDisabled) {
		FormButton.colorBackgroundDisabled = colorBackgroundDisabled;
	}

	/**
	 * @return the colorForegroundDisabled
	 */
	public static final Color getColorForegroundDisabled() {
		return colorForegroundDisabled;
	}

	/**
	 * @param colorForegroundDisabled the colorForegroundDisabled to set
	 */
	public static final void setColorForegroundDisabled(Color colorForegroundDisabled) {
		FormButton.colorForegroundDisabled = colorForegroundDisabled;
	}

	/**
	 * @return the activeForegroundColor
	 */
	public final Color getActiveForegroundColor() {
		return activeForegroundColor;
	}
	
	public final RGB getRGB() {
		return ( activeForegroundColor != null && !activeForegroundColor.isDisposed() ? activeForegroundColor.getRGB() : colorForeground.getRGB());
	}

	/**
	 * @param rgb the RGB value of the activeForegroundColor to set
	 */
	public final void setActiveForegroundColor(RGB rgb) {
		activeForegroundColor = new Color(Display.getDefault(), rgb);
		// The paint listener is attached at most once however often the color changes; later calls
		// only redraw.
		if ( !isToShowColor ) {
			myButton.addPaintListener(getPaintListener());
			isToShowColor = true;
		}
		redraw();
	}

	/**
	 * @param activeForegroundColor the activeForegroundColor to set
	 */
	public final void setActiveForegroundColor(Color activeForegroundColor) {
		this.activeForegroundColor = activeForegroundColor;
		if ( !isToShowColor ) {
			myButton.addPaintListener(getPaintListener());
			isToShowColor = true;
		}
		redraw();
	}
}
