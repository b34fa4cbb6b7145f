/*
 * Installs a display-wide Traverse filter that, whenever the Tab key moves focus, redraws every
 * FormRadio and FormGroup in their static lists that is not disposed. start creates the single
 * instance at most once; each direct constructor call adds another filter.
 */
package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class RedrawListener {
	
	/**
	 * Holds the instance created by start, so repeated calls to start add no more filters.
	 */
	private static RedrawListener listener = null;	
	
	
	public static void start() {
		if (listener == null) {
			listener = new RedrawListener();
		}
	}
	
	
	
	public RedrawListener() {
        // repaint radios and groups whenever focus moves with the Tab key
        Display.getDefault().addFilter (SWT.Traverse, new Listener(){
            public void handleEvent (Event e) {
            	if (e.character == SWT.TAB) {
            		for (final FormRadio radio : FormRadio.getListRadios()) {
	            		if (!radio.isDisposed()) {
		            		radio.redraw();
	            		}
            		}
            		for (final FormGroup group : FormGroup.getListGroups()) {
	            		if (!group.isDisposed()) {
	            			group.redraw();
	            		}
            		}
            	}
            }
        });		
	}

}
