package ca.ralvivio.controls.windows;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class AutoCloseDelayModifyListener implements ModifyListener {
	final AutoCloseDialog dialog;

	AutoCloseDelayModifyListener(AutoCloseDialog dialog) {
		this.dialog = dialog ;
	}

	public void modifyText(ModifyEvent m) {
		String s = ((Text) m.getSource()).getText();
		// Only a non-empty field updates the notice's delay; clearing it leaves the last value.
		// Values under 3 are raised to 3.
		if (s.length() > 0) {
			if (Integer.parseInt(s) < 3) {
				s = "03";
			}
			dialog.clickListener.infoWindow.setNewAutoCloseDelay(Integer.parseInt(s));
		}
	}
}
