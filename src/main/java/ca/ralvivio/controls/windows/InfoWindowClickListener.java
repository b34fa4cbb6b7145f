package ca.ralvivio.controls.windows;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Display;

/**
 * Mouse listener of the info window: asks for an auto-close delay or closes the window.
 * 
 * @see InfoWindow
 */
class InfoWindowClickListener implements MouseListener {
	protected InfoWindow infoWindow;

	public InfoWindowClickListener(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void mouseDoubleClick(MouseEvent arg0) {
	}

	public void mouseUp(MouseEvent arg0) {
	}

	public void mouseDown(MouseEvent arg0) {
		// ask for a delay when none is set, otherwise close the window
		if (infoWindow.getNewAutoCloseDelay() == -1) {
			String messageButtons[] = { InfoWindow.OK, InfoWindow.ANNULER };
			AutoCloseDialog confirmationDialog = new AutoCloseDialog(
					this,
					Display.getDefault().getActiveShell(),
					"",
					null,
					"Temps d'attente",	
					SWT.ICON_INFORMATION,
					messageButtons, 0);

			int returnCode = confirmationDialog.open();
			// 0 is the OK button's index; any other result leaves the notice open.
			if (returnCode == 0) {
				infoWindow.closeIt();
				// set this value back to -1 to indicate that the value is unspecified
				InfoWindow.newViewAutoCloseDelay = -1;
			}
		} else {
			infoWindow.closeIt();
		}
	}
}
