/*
 * Stand-in for the TImageManager of the outside ru.nlmk.swt library, which no registry serves.
 * Loads images relative to a class, keeps them by name and disposes them together.
 */
package ru.nlmk.swt.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TImageManager {
	private final Class<?> owner;

	private final Map<String, Image> images = new HashMap<String, Image>();

	public TImageManager(Class<?> owner) {
		this.owner = owner;
	}

	/**
	 * @return the image named relative to the owner class, loaded once
	 */
	public Image get(String name) {
		Image image = images.get(name);
		if (image == null) {
			try (InputStream in = owner.getResourceAsStream(name)) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				throw new IllegalStateException(name, e);
			}
			images.put(name, image);
		}
		return image;
	}

	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
