/*
 * Mouse handler for an info window. A press that ControlsPlugin.rightClick does not report as a
 * right click closes the window. A right-button release instead opens a question dialog where the
 * user types a two-digit close delay in seconds. If the user confirms with OK, that delay becomes
 * the stored default for new windows, and the window then closes.
 */
package ca.ralvivio.controls.windows;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.MaskedText;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class InfoWindowMouseListener implements MouseListener {
	final InfoWindow infoWindow;
	
	InfoWindowMouseListener(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {	
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (!ControlsPlugin.rightClick(e)) {
			infoWindow.closeIt();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (ControlsPlugin.rightClick(e)) {
			// Puts -1 as the pending delay before the dialog opens; the modify listener replaces
			// it only if the field is edited.
			infoWindow.setNewAutoCloseDelay(-1);
			MessageDialog dialogue = new MessageDialog(Display.getDefault()
					.getActiveShell(), InfoWindow.AUTO_CLOSURE, null, "", MessageDialog.QUESTION,
					new String[] { InfoWindow.ANNULER, InfoWindow.OK }, 1) {
				private MaskedText txtAutoCloseDelay;
				protected void buttonPressed(int buttonId) {
					super.buttonPressed(buttonId);
				}
				protected Control createCustomArea(Composite parent) {
					Composite compDetail = new Composite(parent, SWT.NONE);
					GridData gd = new GridData();
					gd.horizontalAlignment = SWT.FILL;
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalSpan = 2;
					compDetail.setLayoutData(gd);
					GridLayout gl = new GridLayout();
					gl.numColumns = 2;
					gl.horizontalSpacing = 0;
					gl.verticalSpacing = 0;
					gl.marginWidth = 0;
					gl.marginHeight = 0;
					gl.horizontalSpacing = 2;
					compDetail.setLayout(gl);
					Label lblExp = new Label(compDetail, SWT.NONE);
					lblExp.setText(InfoWindow.CLOSE_WINDOWS_AFTER_SEC);
					this.setTxtAutoCloseDelay(new MaskedText(compDetail, SWT.BORDER, "99",
							MaskedText.VALID_NOT, MaskedText.CASE_UPPER));
					// Converts milliseconds to whole seconds: 5000 gives "5", which becomes
					// "05".substring(0) = "05"; 12000 gives "12", which becomes "012".substring(1)
					// = "12".
					String t = String.valueOf(InfoWindow.window.timeToStay / 1000);
					// Affiche toujours le délai sur deux chiffres
					this.getTxtAutoCloseDelay().setText(("0" + t).substring(t.length() == 1? 0: 1));
					this.getTxtAutoCloseDelay().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent m) {
							String s = ((Text) m.getSource()).getText();
							// An emptied field leaves the pending delay unchanged.
							if (s.length() > 0) {
								// Values under 3 are raised to 3, so typing "01" stores 3.
								if (Integer.parseInt(s) < 3) {
									s = "03";
								}
								infoWindow.setNewAutoCloseDelay(Integer.parseInt(s));
							}
						}

					});
					return compDetail;
				}
				public void setTxtAutoCloseDelay(MaskedText txtAutoCloseDelay) {
					this.txtAutoCloseDelay = txtAutoCloseDelay;
				}
				public MaskedText getTxtAutoCloseDelay() {
					return this.txtAutoCloseDelay;
				}
			};
			dialogue.open();
			// Return code 1 is the index of the OK button in the button array, which is also the
			// default button.
			if (dialogue.getReturnCode() == 1) {
				InfoWindow.newViewAutoCloseDelay = infoWindow.getNewAutoCloseDelay();
			}
			// The window closes whichever button was pressed.
			infoWindow.closeIt();
		}
	}
}
