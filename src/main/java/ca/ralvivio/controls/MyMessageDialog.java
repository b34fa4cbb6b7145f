/*
 * Thin MessageDialog subclass that forwards every constructor argument unchanged. defaultIndex is
 * an index into dialogButtonLabels, for example 0 for the first label.
 */
package ca.ralvivio.controls;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * MessageDialog ouvert par MessageUtil.
 */
public class MyMessageDialog extends MessageDialog {

	public MyMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
}
