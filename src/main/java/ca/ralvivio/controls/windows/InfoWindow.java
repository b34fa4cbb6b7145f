/*
 * Shows a short-lived notice: lines of text are drawn onto a pale green image in a borderless,
 * always-on-top shell with rounded corners near the bottom-right of the active shell. A daemon
 * timer closes the notice after a delay. Only one notice is tracked, in the static window field,
 * and building a new one closes the previous one. The timer closes the notice only while
 * newAutoCloseDelay is not -1.
 */
package ca.ralvivio.controls.windows;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.Messages;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class InfoWindow {
	protected static final String AUTO_CLOSURE = Messages.getString("InfoWindow.AUTO_CLOSURE"); //$NON-NLS-1$
	protected static final String CLOSE_WINDOWS_AFTER_SEC = Messages.getString("InfoWindow.CLOSE_WINDOWS_AFTER_SEC"); //$NON-NLS-1$
	protected static final String OK = Messages.getString("MsgBox.OK"); //$NON-NLS-1$
	protected static final String ANNULER = Messages.getString("MsgBox.ANNULER"); //$NON-NLS-1$

	public static boolean opened = false;
	public static InfoWindow window = null;
	/**
	 * Delay in seconds for the next notice; -1 means none, and the click listener resets it to -1
	 * after its dialog is confirmed.
	 */
	public static int newViewAutoCloseDelay = -1;

	protected int timeToStay;
	protected Shell shell;
	protected Image image;
	protected Color color;
	protected String[] texte;
	/**
	 * Starts at 0 and is changed by the delay field's listener; the timer task closes the window
	 * only while this is not -1.
	 */
	protected int newAutoCloseDelay;
	protected Timer timer;

	public InfoWindow(Display display, String[] texte, int timeToStay, Font f) {
		
		if(window!=null && window.shell!=null && !window.shell.isDisposed()){
			window.closeIt();
		}
		// Without a live active shell nothing is built (no timer, image or shell), and window is
		// not set to this instance.
		if(display.getActiveShell()==null || display.getActiveShell().isDisposed()){
			return;
		}
		int fctrPolice = ControlsPlugin.ON_MAC? 28:29;
		// The image size follows the font height: at 10 points off the Mac the image is 10×29 =
		// 290 by 11×4+10 = 54 pixels.
		int policeSize = (int) f.getFontData()[0].height;

		this.texte = texte;
		newAutoCloseDelay = 0;
		
		// close the window once the delay has elapsed; a delay kept from the delay dialog (in
		// seconds) replaces the one given
		this.timeToStay = newViewAutoCloseDelay != -1 ? newViewAutoCloseDelay * 1000 : timeToStay;
		window = this;
		TimerTask task = new TimerTask() {
			public void run() {
				// The timer fires on its own thread, so the close runs on the UI thread, which SWT
				// requires for touching widgets.
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						if (getNewAutoCloseDelay() != -1)
							closeIt();
					}});
			}
		};
		timer = new Timer(true);
		timer.schedule(task, this.timeToStay);

		// drawing of the image
		int xx = display.getActiveShell().getBounds().x
		+ display.getActiveShell().getBounds().width;
		int yy = display.getActiveShell().getBounds().y
		+ display.getActiveShell().getBounds().height;
		image = new Image(display, policeSize * fctrPolice, 
				    (policeSize +1)* 4 +10);
		color = new Color(display, 152, 251, 152);
		GC gc = new GC(image);
		gc.setBackground(color);
		gc.fillRectangle(image.getBounds());
		gc.setFont(f);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setFont(f);
		// draw the text, one line at a time
		for (int i = 0; i < texte.length; i++)
		{	// get the interline spacing to increment "i" by, without overlapping lines
			// Each line starts one font height plus 30% of (height+1) below the previous one: at
			// 10 points, lines start at y = 5, 18, 31.
			int line = (int)(5 + i * (policeSize+ (policeSize+1)*.3));
			gc.drawText(texte[i], 5 , line, true);
		}
		gc.dispose();
		shell = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM);
		Label label = new Label(shell, SWT.BORDER);
		// react to clicks on the window
		label.addMouseListener(new InfoWindowMouseListener(this));
		label.setImage(image);
		label.pack();
		shell.pack();
		addRoundedBoxOnResize(shell, 5, InfoWindow.EDGES_ALL);
		// Places the shell's left and top edges about the image size plus 5 pixels in from the
		// active shell's bottom-right corner.
		shell.setLocation( xx - (policeSize * fctrPolice + 5), yy - ((policeSize +1)* 4 +15));
		
		shell.open();
		
	}

	/**
	 * The image and colour are disposed, and the timer's thread ended, only along with a live
	 * shell, so a second call is harmless.
	 */
	protected void closeIt() {
		if (shell != null && !shell.isDisposed()) {
			timer.cancel();
			shell.close();
			image.dispose();
			color.dispose();
			window = null;
		}

	}

	public int getNewAutoCloseDelay() {
		return newAutoCloseDelay;
	}

	public void setNewAutoCloseDelay(int newAutoCloseDeay) {
		this.newAutoCloseDelay = newAutoCloseDeay;
	}

	final static public int EDGE_LT = 2;
	final static public int EDGE_RT = 4;
	final static public int EDGE_LB = 8;
	final static public int EDGE_RB = 16;
	final static public int EDGES_LEFT = EDGE_LT | EDGE_LB;
	final static public int EDGES_RIGHT = EDGE_RT | EDGE_RB;
	final static public int EDGES_TOP = EDGE_LT | EDGE_RT;
	final static public int EDGES_BOTTOM = EDGE_LB | EDGE_RB;
	/**
	 * Corners are bit flags that combine with |; EDGES_ALL is 30.
	 */
	final static public int EDGES_ALL = 
		EDGE_LT | EDGE_RT | EDGE_LB | EDGE_RB;

	public static Region regionRoundedBox(Rectangle bounds, 
			int radius,
			int edges) 
	{
		Region res = new Region();
		res.add(bounds);
		Rectangle rect = new Rectangle(0,0,1,0);
		// Each pass reuses rect, and each corner changes only x or y while keeping the rest from
		// the corner before, so the corner order matters.
		for (int i=0; i<radius; i++) {
			// y is how far the arc lies below the top edge at column i, and each corner loses a
			// strip 1 pixel wide and y+1 high. For radius 5, columns 0–4 lose 6, 3, 2, 1 and 1
			// pixels.
			int y = radius - (int)Math.round(
					Math.sqrt(radius*radius - (radius-i)*(radius-i)));
			// Top left corner
			rect.x = bounds.x + i; rect.y = bounds.y; rect.height = y+1;
			if ((edges & EDGE_LT) != 0) res.subtract(rect);
			// Top right corner
			rect.x = bounds.x + bounds.width - i - 1;
			if ((edges & EDGE_RT) != 0) res.subtract(rect);
			// Bottom right corner
			rect.y = bounds.y + bounds.height - y - 1;
			if ((edges & EDGE_RB) != 0) res.subtract(rect);
			// Bottom left corner
			rect.x = bounds.x + i;
			if ((edges & EDGE_LB) != 0) res.subtract(rect);
		}
		return res;
	}

	public static void addRoundedBoxOnResize(final Shell c, 
			final int radius,
			final int edges) 
	{
		Listener listener = new Listener() { public void handleEvent(Event event) {
			Rectangle r = c.getBounds();
			// The region uses the shell's own coordinates, so the bounds are moved to the origin.
			r.x = 0; r.y = 0;
			c.setRegion(regionRoundedBox(r, radius, edges));
		}};
		c.addListener(SWT.Resize, listener);
		// Called once directly, with no event, to shape the shell at its present size; the handler
		// never reads the event.
		listener.handleEvent(null);
	}
}
