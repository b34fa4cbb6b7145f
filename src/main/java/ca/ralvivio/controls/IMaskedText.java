/*
 * Contract for a masked field: set its text and reach its underlying SWT Text.
 */
package ca.ralvivio.controls;

import org.eclipse.swt.widgets.Text;

/**
 * Champ masqué.
 */
public interface IMaskedText {
	public void setText(String text);

	public Text getMyText();
}
