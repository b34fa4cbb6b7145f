/*
 * Stand-in for the SWTX drawing helper of the outside ru.nlmk.swt library, which no registry
 * serves. Written from DateText's calls only.
 */
package ru.nlmk.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class SWTX {

	/**
	 * Fills the cell (x, y, w, h) with the GC's background, then draws the image and the text.
	 * An alignment reads as two decimal digits: units horizontal, tens vertical; 5 centres, less
	 * aligns to the start, more to the end. 55 centres both ways.
	 */
	public static void drawTextImage(GC gc, String text, int textAlign, Image image, int imageAlign, int x, int y,
			int w, int h) {
		gc.fillRectangle(x, y, w, h);
		if (image != null) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x + offset(imageAlign % 10, w - b.width), y + offset(imageAlign / 10 % 10, h - b.height));
		}
		if (text != null) {
			Point p = gc.textExtent(text);
			gc.drawText(text, x + offset(textAlign % 10, w - p.x), y + offset(textAlign / 10 % 10, h - p.y), true);
		}
	}

	private static int offset(int digit, int room) {
		return digit == 5 ? room / 2 : (digit < 5 ? 0 : room);
	}
}
