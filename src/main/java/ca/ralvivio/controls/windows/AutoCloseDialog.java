/*
 * A MessageDialog whose custom area adds a label and a masked field that shows the current
 * notice's stay time in seconds. Each edit of the field goes through AutoCloseDelayModifyListener,
 * which reaches the notice through clickListener. An InfoWindow must be open when the area is
 * built, because its time is read from InfoWindow.window.
 */
package ca.ralvivio.controls.windows;

import ca.ralvivio.controls.MaskedText;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class AutoCloseDialog extends MessageDialog {
	final InfoWindowClickListener clickListener;

	AutoCloseDialog(InfoWindowClickListener clickListener, Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.clickListener = clickListener;
	}
	private MaskedText txtAutoCloseDelay;

	protected Control createCustomArea(Composite parent) {
		// creates a composite holding the auto-close delay label
		Composite compDetail = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Lets the row span two columns of the parent's grid.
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
		// The field sits in compDetail's second column, beside its label.
		setTxtAutoCloseDelay(new MaskedText(compDetail, SWT.BORDER, "99",
				MaskedText.VALID_NOT, MaskedText.CASE_UPPER));
		String t = String.valueOf(InfoWindow.window.timeToStay / 1000);
		// Milliseconds become two digits: 5000 gives t = "5" and "05"; 15000 gives "15", taken
		// from "015".substring(1).
		getTxtAutoCloseDelay().setText(
				("0" + t).substring((t.length() == 1) ? 0 : 1));
		getTxtAutoCloseDelay().addModifyListener(new AutoCloseDelayModifyListener(this));
		return compDetail;
	}

	protected void buttonPressed(int buttonId) {
		// MessageDialog sets the return code from the pressed button's id, and the click listener
		// treats 0, the first button, as confirmation.
		super.buttonPressed(buttonId);
	}

	public void setTxtAutoCloseDelay(MaskedText txtAutoCloseDelay) {
		this.txtAutoCloseDelay = txtAutoCloseDelay;
	}

	public MaskedText getTxtAutoCloseDelay() {
		return (txtAutoCloseDelay);
	}
}
