package ca.ralvivio.controls;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/**
 * Static cache keyed by file name plus an "Image" or "InputStream" suffix, so one name can hold
 * both kinds.
 */
public class IconGetter
{
	private static Map<String, Object> iconHashMap = new HashMap<String, Object>(10);
	
	public static Image getIcon(Device device, String iconName)
	{
		Image icon=null;
		if ((icon=(Image) iconHashMap.get(iconName+"Image"))!=null)
		{
			// A disposed cached image is reloaded on the given device and cached again.
			if (icon.isDisposed())
			{
				iconHashMap.remove(iconName+"Image");
				icon = new Image(device, IconGetter.class.getResourceAsStream("img/"+iconName));
				iconHashMap.put(iconName+"Image",icon );
			}
		}
		else
		{
			icon = new Image(device, IconGetter.class.getResourceAsStream("img/"+iconName));
			iconHashMap.put(iconName+"Image",icon );
		}
				
		
		return(icon);
	}

	public static InputStream getStream(String iconName)
	{
		InputStream icon=null;
		// Every call for the same name returns the same stream object, not a new one.
		if  ((icon=(InputStream) iconHashMap.get(iconName+"InputStream"))==null)
		{
			try
			{
				icon = IconGetter.class.getResourceAsStream("img/"+iconName);
				iconHashMap.put(iconName+"InputStream",icon);
				System.out.println("getting "+iconName+"InputStream");
			}
			catch(RuntimeException e)
			{
	 			e.printStackTrace();
			}
		}

		return(icon);
	}
	public static void disposeAllIcon()
	{
		 
	    Iterator<Object> iter = iconHashMap.values().iterator();
	    while (iter.hasNext()) 
	    {
	    	Object o = iter.next();
	    	if (o instanceof Image)
	    	{
	    		((Image)o).dispose();
	    	}
	    	else
	    	{
				try
				{
					((InputStream)o).close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
	    	}
	    }    	
		// Cleared after release so that later calls load fresh entries.
		iconHashMap.clear();
		
	}

}
