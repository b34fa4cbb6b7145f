/*
 * Builds a two-column form of labelled fields from the library's controls and runs it until the
 * window is closed. Each label is created just before its field, so the two-column GridLayout
 * pairs them row by row. The note field gets two completion proposals and the combo gets three
 * strings. The button shows the combo's current text in an InfoWindow. The event loop keeps the
 * program alive until the shell is disposed, and only then are the toolkit and display released.
 */
package ca.ralvivio.controls.example;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

import ca.ralvivio.controls.AssistText;
import ca.ralvivio.controls.MoneyText;
import ca.ralvivio.controls.form.FormButton;
import ca.ralvivio.controls.form.FormDateText;
import ca.ralvivio.controls.form.FormMaskedText;
import ca.ralvivio.controls.ui.MyCombo;
import ca.ralvivio.controls.windows.InfoWindow;

/**
 * Exemple court : un formulaire qui utilise les contrôles de la bibliothèque.
 */
public class Example {

	public static void main(String[] args) {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		shell.setText("Exemple"); //$NON-NLS-1$
		shell.setLayout(new GridLayout());
		final FormToolkit toolkit = new FormToolkit(display);
		// The toolkit creates the composite and every label, so it must stay alive as long as the
		// form does.
		final Composite form = toolkit.createComposite(shell);
		form.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Columns do not share a width. Each createLabel followed by one field fills exactly one
		// row, so a field added without a label would shift every later pair.
		form.setLayout(new GridLayout(2, false));

		toolkit.createLabel(form, "Téléphone"); //$NON-NLS-1$
		new FormMaskedText(form, toolkit, "(999) 999-9999", SWT.NONE).setLayoutData(new GridData(150, SWT.DEFAULT)); //$NON-NLS-1$
		toolkit.createLabel(form, "Date"); //$NON-NLS-1$
		new FormDateText(form, toolkit).setLayoutData(new GridData(150, SWT.DEFAULT));
		toolkit.createLabel(form, "Montant"); //$NON-NLS-1$
		new MoneyText(form, SWT.BORDER).setLayoutData(new GridData(150, SWT.DEFAULT));

		toolkit.createLabel(form, "Note (Ctrl+Espace)"); //$NON-NLS-1$
		final AssistText note = new AssistText(form, toolkit);
		// AssistText is not a Control itself, so its layout data goes on getControl().
		note.getControl().setLayoutData(new GridData(250, 60));
		// The first argument is the word listed in the popup and the second is the text written
		// when that word is chosen.
		note.addCompletionProposal("bonjour", "Bonjour, "); //$NON-NLS-1$ //$NON-NLS-2$
		note.addCompletionProposal("merci", "Merci de votre visite."); //$NON-NLS-1$ //$NON-NLS-2$

		toolkit.createLabel(form, "Forme"); //$NON-NLS-1$
		final MyCombo<String> combo = new MyCombo<String>(form, SWT.BORDER, toolkit);
		combo.getControl().setLayoutData(new GridData(150, SWT.DEFAULT));
		for (String s : Arrays.asList("capsule", "comprimé", "crème")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			combo.add(s);
		}

		final FormButton button = new FormButton(form, "Avis", SWT.PUSH, toolkit); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// combo.getText() is read at click time, so the window shows the form selected at
				// that moment. The shell's font is reused for the window.
				new InfoWindow(display, new String[] { "Enregistré", combo.getText() }, 3000, shell.getFont()); //$NON-NLS-1$
			}
		});

		shell.setSize(480, 360);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit is disposed before the display because the resources it holds belong to that
		// display.
		toolkit.dispose();
		display.dispose();
	}
}
