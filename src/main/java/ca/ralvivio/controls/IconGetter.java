package ca.ralvivio.controls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/**
 * One map holds both images and streams, keyed by name plus "Image" or "InputStream" so the same
 * file gets both.
 */
public class IconGetter {

	/**
	 * Unsynchronized. Values are only Image or the bytes of a stream, which disposeAllIcon relies
	 * on.
	 */
	private static Map<String, Object> iconHashMap = new HashMap<String, Object>(10);

	public IconGetter() {
		super();
	}
	
	/**
	 * @param device
	 * @param iconName
	 * @return the image specified by the filename located under img/filename and look if already loaded 
	 * @see #getStream
	 */
	public static Image getIcon(Device device, String iconName) {
		Image icon = null;
		// A disposed image is reloaded for the given device. A live cached image is returned as
		// is, whatever device is passed.
		if ((icon = (Image) IconGetter.iconHashMap.get(iconName + "Image")) != null) {
			if (icon.isDisposed()) {
				IconGetter.iconHashMap.remove(iconName + "Image");
				icon = new Image(device, IconGetter.class.getResourceAsStream("img/" + iconName)); //$NON-NLS-1$
				IconGetter.iconHashMap.put(iconName + "Image", icon);
			}
		} else {
			icon = new Image(device, IconGetter.class.getResourceAsStream("img/" + iconName)); //$NON-NLS-1$
			IconGetter.iconHashMap.put(iconName + "Image", icon);
		}
		return icon;
	}

	/**
	 * @param iconName
	 * @return the stream specified by the filename located under img/filename and look if already loaded
	 * @see #getIcon
	 */
	public static InputStream getStream(String iconName) {
		byte[] icon = null;
		// The file is read once; every caller gets its own stream over the cached bytes, so one
		// caller's reading leaves the others theirs. A missing resource caches nothing and is
		// retried on the next call.
		if ((icon = (byte[]) IconGetter.iconHashMap.get(iconName + "InputStream")) == null) {
			try (InputStream in = IconGetter.class.getResourceAsStream("img/" + iconName)) { //$NON-NLS-1$
				icon = (in == null) ? null : in.readAllBytes();
				if (icon != null) IconGetter.iconHashMap.put(iconName + "InputStream", icon); //$NON-NLS-1$
				System.out.println("getting " + iconName + "InputStream"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
			}
		}
		return (icon == null) ? null : new ByteArrayInputStream(icon);
	}

	/**
	 * Dispose all the loaded icon and stream and could not be reuse afterwards
	 */
	public static void disposeAllIcon() {
		// Images handed out earlier are disposed and the cached bytes dropped. Because the map is
		// cleared, the next getIcon or getStream loads fresh ones.
		for (Object o : IconGetter.iconHashMap.values()) {
			if (o instanceof Image) {
				((Image) o).dispose();
			}
		}
		IconGetter.iconHashMap.clear();
	}

}
