/*
 * Stand-in for the TSpeedButton of the outside ru.nlmk.swt library, which no registry serves.
 * A flat button that draws its image centred and gets its own mouse down and up events.
 */
package ru.nlmk.swt.controls;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TSpeedButton extends Canvas {
	private Image image;

	public TSpeedButton(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (image != null && !image.isDisposed()) {
					Rectangle b = image.getBounds();
					Rectangle r = getClientArea();
					e.gc.drawImage(image, (r.width - b.width) / 2, (r.height - b.height) / 2);
				}
			}
		});
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}
}
