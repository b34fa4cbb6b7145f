/*
 * Wraps one SWT Button in a composite, creating it through a FormToolkit when one is given. After
 * setActiveForegroundColor is called, a paint listener draws over the button an image filled with
 * that color and inset from its edges, and then centers either the icon or the text on it. The
 * colors, the font and the standard widths are static, so every instance shares them. Most
 * wrappers act only while the button is not disposed.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormButton extends Composite {

	/**
	 * May be null; a plain Button is then created instead.
	 */
	private final FormToolkit toolkit;
	
	public Button myButton;

	/**
	 * Text that the paint listener draws and getText returns, kept up to date by createPartControl
	 * and setText.
	 */
	protected String strTextm = "";

	protected boolean isClic = false;

	protected boolean isResize = false;

	/**
	 * When set and not disposed, it is drawn in place of the text.
	 */
	protected Image imageIcon;

	/**
	 * Shared by all instances and assigned by setFont.
	 */
	protected static Font font;

	/**
	 * True when os.name contains "mac", ignoring case.
	 */
	public static final boolean ON_MAC = (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1);

	/**
	 * Fill color of the painted image; when it is null or disposed, painting falls back to the
	 * enabled or disabled background color.
	 */
	protected Color activeForegroundColor = null;
	
	
	/**
	 * These system colors are defaults; setColorAtIntro or the static setters replace them for
	 * every button.
	 */
	private static Color colorForeground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	
	private static Color colorBackground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	
	private static Color colorForegroundDisabled = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
	
	private static Color colorBackgroundDisabled = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
	
	private PaintListener paintListener;
	
	/**
	 * Set once the paint listener has been added, so it is never added a second time.
	 */
	private boolean isToShowColor    = false;
	
	/**
	 * Base width that setFont scales and setIsMac resets.
	 */
	public static int STANDARD_BUTTON_WIDTH_INITIAL = 100;
	
	public static int STANDARD_BUTTON_WIDTH;
	
	
	
	static {
		// The macOS value here is 130, while setIsMac uses 115 for macOS.
		if (ON_MAC) {
			STANDARD_BUTTON_WIDTH = 130;
		} else {
			STANDARD_BUTTON_WIDTH = 100;
		}
	}

	public static int getStandardButtonHeight() {
		return 30;
	}
	
	public static int getStandardButtonWidth() {
		return STANDARD_BUTTON_WIDTH;
	}
	
	/**
	 * toolkit must be assigned before createPartControl, which reads it.
	 */
	public FormButton(Composite parent, String strText, int style,
			FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		createPartControl(this, strText, style);

	}

	public Control getControl() {
		return myButton;
	}

	public void createPartControl(Composite parent, String strText, int style) {
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		fl.spacing = 0;
		parent.setLayout(fl);
		// On macOS a null or empty text becomes a single space; it is stored that way, and
		// painting ignores it because it is blank.
		strText = (ON_MAC && (strText == null || strText.length() == 0)) ? " " : strText;
		// On the toolkit path, the composite is adapted as well so its look matches the button.
		if (toolkit != null) {
			myButton = toolkit.createButton(parent, strText, style);
			toolkit.adapt(parent);
		} else {
			myButton = new Button(parent, style);
			myButton.setText(strText);
		}
		strTextm = strText;
	}

	/**
	 * Builds a new listener on each call; setActiveForegroundColor calls it only once.
	 */
	private PaintListener getPaintListener() {
		paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				
				RGB activeColor = (activeForegroundColor != null && !activeForegroundColor.isDisposed()) ? activeForegroundColor.getRGB() : getActiveColorBackground().getRGB(); 
				
				PaletteData palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
				// The image is soustractionSize pixels smaller than the button on each axis and is
				// drawn at (3,3). Example: a 100x30 button gives a 94x24 image that leaves a
				// 3-pixel margin all round. On macOS the same button gives 82x13.
				int soustractionSize = 6;
				int corrHeight = 0;
				if (ON_MAC){
					soustractionSize = 18;
					corrHeight = 1;
				}
				try{
					// Each size is clamped to at least 1 because ImageData requires positive
					// dimensions; the fill loops then run zero times.
					ImageData imageData = new ImageData((myButton.getBounds().width - soustractionSize > 0) ? myButton.getBounds().width-soustractionSize : 1, 
						(myButton.getBounds().height - soustractionSize + corrHeight > 0) ? myButton.getBounds().height - soustractionSize + corrHeight : 1 , 24, palette);
					
					// fill the whole image with the active color packed as 0xBBGGRR
					for (int i=0;i<(myButton.getBounds().width-soustractionSize);i++){
						for (int j=0;j<(myButton.getBounds().height-soustractionSize+corrHeight);j++){
							// Packs the color for the palette above. 16^4 is 65536 and 16^2 is
							// 256, so RGB(10, 20, 30) becomes 30*65536 + 20*256 + 10 = 1971210.
							imageData.setPixel(i,j,(activeColor.blue * (int)Math.pow(16, (2*2)) + activeColor.green * (int)Math.pow(16, 2) + activeColor.red));
						}
					}
					
					Image image = new Image(myButton.getDisplay(), imageData);
					// Measures the text with the shared font, the same font used to draw it on the
					// image.
					e.gc.setFont(font);
					Point textSize = null;
					// Blank text is not measured, so without an icon nothing is drawn.
					if (strTextm != null && strTextm.trim().length() > 0){
						textSize =  e.gc.textExtent(strTextm);
					}
					GC gcImage = new GC(image);
					gcImage.setFont(font);
					gcImage.setForeground(getActiveColorForeground());
					// An icon takes precedence over text and is centered within the image.
					if (imageIcon != null && !imageIcon.isDisposed()){
						gcImage.drawImage(imageIcon, (image.getBounds().width-imageIcon.getBounds().width)/2, (image.getBounds().height-imageIcon.getBounds().height)/2);
					}else if (textSize != null){						
						// Centers the text inside the inset area. Example: for a 100x30 button and
						// 40x14 text, x = (100-6-40)/2 = 27 and y = (30-6-14)/2 = 5. The
						// transparent flag keeps the fill behind the glyphs.
						gcImage.drawText(strTextm, (myButton.getSize().x-soustractionSize-textSize.x)/2, (myButton.getSize().y-soustractionSize+corrHeight-textSize.y)/2, true);
					}
					// The GC is disposed before the image is drawn; the image itself is disposed
					// after each paint.
					gcImage.dispose();
					
					if (imageIcon != null || textSize != null){
						e.gc.drawImage(image, 3, 3);
					}
					image.dispose();
				}catch(Exception e1){e1.printStackTrace();}
			}
		};
		return paintListener;
	}

	/**
	 * The icon is stored even when the button is disposed.
	 */
	public void setImage(Image image) {
		imageIcon = image;
		if (!myButton.isDisposed())
			myButton.setImage(imageIcon);
	}

	public void addSelectionListener(SelectionListener sl) {
		if (!myButton.isDisposed()) {
			myButton.addSelectionListener(sl);
		}
	}
	
	public void addDisposeListener(DisposeListener sl) {
		if (!myButton.isDisposed()){
			myButton.addDisposeListener(sl);
		}
	}

	public String getToolTipText() {
		String s = "";
		if (!myButton.isDisposed()){
			s = myButton.getToolTipText();
		}
		return s;
	}

	public void setToolTipText(String s) {
		if (!myButton.isDisposed())
			myButton.setToolTipText(s);
	}

	public void setText(String strText) {
		
		if (!myButton.isDisposed()) {
			strTextm = strText;
			myButton.setText(strText);
		}
	}

	public void setSelection(boolean val) {
		if (!myButton.isDisposed())
			myButton.setSelection(val);
	}
	public boolean getSelection(){
		return (myButton.isDisposed()) ? false : myButton.getSelection(); 
	}

	/**
	 * Returns the cached text, which on macOS is " " for blank input.
	 */
	public String getText() {
		return (myButton.isDisposed()) ? "" : strTextm;
		
	}
	
	/**
	 * Enables both the button and the composite, because getActiveColorForeground and
	 * getActiveColorBackground read the composite's state. The redraw lets the custom paint switch
	 * to the disabled colors.
	 */
	public void setEnabled(boolean val) {
		if (!myButton.isDisposed()) {
			myButton.setEnabled(val);
			super.setEnabled(val);
			myButton.redraw();
		}
	}

	protected Color getActiveColorForeground() {
		return (super.isEnabled()) ? colorForeground : colorForegroundDisabled;		
	}
	
	protected Color getActiveColorBackground() {
		return (super.isEnabled()) ? colorBackground : colorBackgroundDisabled;		
	}
	
	public Object getData() {
		return (myButton.isDisposed()) ? null : myButton.getData();
	}
	
	public void setData(Object obj) {
		if (!myButton.isDisposed()) {
			myButton.setData(obj);
		}
	}
	
	public Object getData(String keyName) {
		return (myButton.isDisposed()) ? null : myButton.getData(keyName);
	}
	
	public void setData(String keyName, Object obj){
		if (!myButton.isDisposed()) {
			myButton.setData(keyName, obj);
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!myButton.isDisposed()) {
			myButton.setVisible(visible);
		}
	}
	
	public boolean getVisible() {
		return (myButton.isDisposed()) ? false : myButton.getVisible();
	}
	
	/**
	 * Replaces all four shared colors; every button painted afterwards uses them.
	 */
	public static void setColorAtIntro(Color clValueBackground, Color clValueForeground, Color clValueBackgroundDisabled, Color clValueForegroundDisabled) {
		setColorBackground(clValueBackground);
		setColorForeground(clValueForeground);
		setColorBackgroundDisabled(clValueBackgroundDisabled);
		setColorForegroundDisabled(clValueForegroundDisabled);
	}
	
	/**
	 * Resets the current width and drops any scaling from setFont, so it must be called before
	 * setFont.
	 */
	public static void setIsMac(boolean isMac){
		if (isMac){
			STANDARD_BUTTON_WIDTH_INITIAL = 115;
		}else{
			STANDARD_BUTTON_WIDTH_INITIAL = 100;
		}
		STANDARD_BUTTON_WIDTH = STANDARD_BUTTON_WIDTH_INITIAL;
	}

	public void notifyListeners(final int eventType, final Event event) {
		if (!myButton.isDisposed()) {
			myButton.notifyListeners(eventType, event);
		}
	}

	
	/**
	 * The font and the standard width are static, so setting them on one button affects every
	 * FormButton that paints its own colour; this button's text takes the font too. The width
	 * scales by point size over 9 (10 on macOS). Example: size 12 gives ratio 1.333, so 100
	 * becomes 133.
	 */
	public void setFont(Font font) {
		FormButton.font = font;
		if (!myButton.isDisposed())
			myButton.setFont(font);
		// Only the height of the first FontData counts. On macOS with a base of 115, a size of 12
		// gives a ratio of 1.2 and a width of 138.
		FontData[] fd = font.getFontData();
		double size = fd[0].getHeight();
		double standardSize = (ON_MAC) ? 10 : 9; 
		double ratio = ((size - standardSize)/standardSize)+1 ;
		STANDARD_BUTTON_WIDTH = (int) ((double) STANDARD_BUTTON_WIDTH_INITIAL * ratio);
	}

	public static final Color getColorBackground() {
		return colorBackground;
	}

	public static final void setColorBackground(Color baseColorBackground) {
		FormButton.colorBackground = baseColorBackground;
	}

	public static final Color getColorForeground() {
		return colorForeground;
	}

	public static final void setColorForeground(Color baseColorForeground) {
		FormButton.colorForeground = baseColorForeground;
	}

	public static final Color getColorBackgroundDisabled() {
		return colorBackgroundDisabled;
	}

	public static final void setColorBackgroundDisabled(
			Color colorBackgroundDisabled) {
		FormButton.colorBackgroundDisabled = colorBackgroundDisabled;
	}

	public static final Color getColorForegroundDisabled() {
		return colorForegroundDisabled;
	}

	public static final void setColorForegroundDisabled(
			Color colorForegroundDisabled) {
		FormButton.colorForegroundDisabled = colorForegroundDisabled;
	}

	public final Color getActiveForegroundColor() {
		return activeForegroundColor;
	}
	
	/**
	 * Falls back to the static enabled foreground color.
	 */
	public final RGB getRGB() {
		return ((activeForegroundColor != null && !activeForegroundColor.isDisposed()) ? activeForegroundColor.getRGB() : colorForeground.getRGB());
	}

	/**
	 * @param rgb the RGB value of the activeForegroundColor to set
	 */
	public final void setActiveForegroundColor(RGB rgb) {
		// Wraps the RGB in a new Color on the default display.
		setActiveForegroundColor(new Color(Display.getDefault(), rgb));
	}

	/**
	 * The paint listener is added only once. Later calls just swap the color and redraw the
	 * button, which paints it.
	 */
	public final void setActiveForegroundColor(Color activeForegroundColor) {
		this.activeForegroundColor = activeForegroundColor;
		if (!isToShowColor) {
			// The listener is attached to the inner button, so its drawing lands on top of the
			// native button.
			myButton.addPaintListener(this.getPaintListener());
			isToShowColor = true;
		}
		redraw();
		myButton.redraw();
	}
	
	
	
}
