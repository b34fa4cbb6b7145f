package ca.ralvivio.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Installs one display-wide filter that redraws every live FormRadio and FormGroup when Tab is
 * pressed.
 */
public class RedrawListener {
	private static RedrawListener listener = null;
	
	/**
	 * Repeated calls reuse the single instance, so the filter is added only once; calling the
	 * constructor directly adds another.
	 */
	public static void start() {
		if (listener == null)
			listener = new RedrawListener();
	}

	public RedrawListener() {
    	Display.getDefault().addFilter(SWT.Traverse, new Listener() {
    		public void handleEvent(Event e) {
    			if(e.character == SWT.TAB){
    				for (FormRadio radio : FormRadio.getListRadios()){
    					if(!radio.isDisposed()){
    						radio.redraw();
    					}
    				}
    				for (FormGroup group : FormGroup.getListGroups()){
    					if(!group.isDisposed()){
    						group.redraw();
    					}
    				}
    			}
             }
        });
	}
}
