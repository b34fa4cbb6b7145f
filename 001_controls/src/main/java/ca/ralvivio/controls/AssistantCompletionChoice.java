package ca.ralvivio.controls;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that turns each placeholder in the template into an input control and shows the
 * substituted result live. OK keeps the result in getTextToWrite(); Cancel leaves it empty.
 */
public class AssistantCompletionChoice extends MsgBox {

    private static final String RESULTAT = Messages
	    .getString("AssistantCompletionChoice.RESULTAT"); //$NON-NLS-1$
    private static final String TITLE = Messages
	    .getString("AssistantCompletionChoice.TITRE"); //$NON-NLS-1$
    private static final String OK = Messages
	    .getString("AssistantCompletionChoice.OK"); //$NON-NLS-1$
    private static final String CANCEL = Messages
	    .getString("AssistantCompletionChoice.ANNULER"); //$NON-NLS-1$
    protected static final String ET = Messages
	    .getString("AssistantCompletionChoice.ET"); //$NON-NLS-1$
    protected static int ctrlCmd = ControlsPlugin.ON_MAC ? SWT.COMMAND
	    : SWT.CTRL;
    private String textToWrite;

    /**
     * Fixed capacity of 20 lists and 20 text fields (and 20 labels in createPersonnalArea); a
     * template with more placeholders of one kind throws ArrayIndexOutOfBoundsException.
     */
    private final List[] lstControls = new List[20];
    private final MaskedText[] txtText = new MaskedText[20];
    /**
     * -1 means nothing created yet; each counter is incremented before its slot is used, so it
     * always indexes the last control made.
     */
    private int iLabel = -1;
    private int iControl = -1;
    private int iList = -1;
    private MyStyledControl txtStyledControlToWrite;
    protected StyledText txtStyledText;

    protected java.util.List<String> stringForSetRange;
    private String formatOrChoices;
    private final AssistText assistText;

    protected java.util.List<AssistText.ICompletionProposalHibernate> lstCompletions;

    public AssistantCompletionChoice(AssistText assist, Shell parentShell,
	    String s,
	    java.util.List<AssistText.ICompletionProposalHibernate> lstCompletions) {
	super(parentShell, TITLE, null, null);
	assistText = assist;
	textToWrite = s;
	this.lstCompletions = lstCompletions;
	setButtonLabels(new String[] { OK, CANCEL });
	setImageType(0);
    }

    @Override
    protected Control createPersonnalArea(Composite parent) {
	final Composite main = new Composite(parent, SWT.NONE);

	main.setLayout(new FormLayout());
	String tempRc = textToWrite;
	Control previousControl = null;
	Control firstControl = null;
	Control leftControl = null;
	final Label[] lblLabel = new Label[20];
	FormData data;
	final java.util.List<Control> allControls = new ArrayList<Control>();

	// Each "${label;format}" or "${label;choice1/choice2/...}" becomes a label plus an input control
	while (tempRc.indexOf("${") > -1) {
	    iLabel++;
	    if (iLabel != 0) {
		// Start a new column every 6 entries
		if (iLabel % 6 == 0) {
		    leftControl = lblLabel[iLabel - 1];
		}

	    }
	    // Parsing uses the first "$", ";" and "}" of the remaining text, so no such character may
	    // appear before or inside the label.
	    final String label = tempRc.substring(tempRc.indexOf("$") + 2,
		    tempRc.indexOf(";"));

	    // Creation d'un label.
	    lblLabel[iLabel] = new Label(main, SWT.NONE);
	    lblLabel[iLabel].setText(label);

	    if (previousControl == null) {
		data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.width = 200;
	    } else {
		data = new FormData();
		if (leftControl != null) {
		    data.left = new FormAttachment(leftControl, 20);
		} else {
		    data.left = new FormAttachment(0);
		}
		data.top = iLabel % 6 == 0 ? new FormAttachment(0)
			: new FormAttachment(previousControl, 3);
		data.width = 200;
	    }
	    lblLabel[iLabel].setLayoutData(data);

	    formatOrChoices = tempRc.substring(tempRc.indexOf(";") + 1,
		    tempRc.indexOf("}"));
	    if (formatOrChoices.indexOf("/") > -1) {
		// Creation du listbox.
		iList++;
		lstControls[iList] = new List(main, SWT.MULTI | SWT.BORDER);
		allControls.add(lstControls[iList]);
		final String[] rcs = formatOrChoices.split("/");
		for (final String element : rcs) {
		    lstControls[iList].add(element);
		}
		// The first choice is preselected unless it opens a nested assistant; VAL still starts as
		// the raw first choice either way.
		if (rcs[0].indexOf(":$") == -1) {
		    lstControls[iList].select(0);
		}
		lstControls[iList].setData("VAL", rcs[0]); //$NON-NLS-1$
		data = new FormData();
		if (leftControl != null) {
		    data.left = new FormAttachment(leftControl, 20);
		} else {
		    data.left = new FormAttachment(0);
		}
		data.top = new FormAttachment(lblLabel[iLabel]);
		data.width = 200;
		// One row per choice, e.g. 4 choices give 60 px, or 76 px on Mac.
		data.height = rcs.length
			* (ControlsPlugin.ON_MAC ? 19 : 15);
		lstControls[iList].setLayoutData(data);
		// VAR holds the whole placeholder, from "${" through "}", which doReplaces swaps for VAL.
		lstControls[iList].setData("VAR", //$NON-NLS-1$
			tempRc.substring(tempRc.indexOf("$"), //$NON-NLS-1$
				tempRc.indexOf("}") + 1)); //$NON-NLS-1$
		lstControls[iList].addSelectionListener(new SelectionAdapter() {

		    @Override
		    public void widgetSelected(final SelectionEvent se) {
			String s = "";
			for (int k = 0; k < ((List) se.getSource())
				.getSelectionCount(); k++) {
			    String selTxt = ((List) se.getSource())
				    .getSelection()[k];
			    // A choice ending in ":$name" opens a nested assistant for the "name" proposal
			    if (selTxt.indexOf(":$") > -1) {
				final String subProp = selTxt
					.substring(selTxt.indexOf(":$") + 2);
				selTxt = selTxt
					.substring(0, selTxt.indexOf(":$"));

				// A parenthesised choice such as "(other):$x" contributes only the nested
				// assistant's text.
				if (selTxt.trim().startsWith("(")
					&& selTxt.endsWith(")")) {
				    selTxt = "";
				}
				// The nested result is cached on the list under the proposal name; an empty cached
				// value reopens the assistant.
				if ((lstCompletions != null && ((List) se
					.getSource()).getData(subProp) == null)
					|| ((String) ((List) se.getSource())
						.getData(subProp)).length() == 0) {
				    String subPropVal = "";

				    // No break, so when several proposals share the name the last one wins.
				    for (final AssistText.ICompletionProposalHibernate compProp : lstCompletions) {
					if (compProp.getCompletionProposalStrings()[0]
						.equals(subProp)) {
					    subPropVal = compProp
						    .getCompletionProposalStrings()[1];
					}
				    }
				    if (subPropVal.length() > 0) {
					// A nested assistant gets no AssistText, so its OK does not merge ranges into
					// any AssistText.
					final AssistantCompletionChoice win = new AssistantCompletionChoice(
						null, getShell(),
						subPropVal, lstCompletions);

					final int rep = win.open();
					// 0 is the OK button; on cancel only the text before ":$" is kept, and it is
					// still cached.
					if (rep == 0) {
					    selTxt += win
						    .getTextToWrite();
					}
				    }
				    ((List) se.getSource()).setData(subProp,
					    selTxt);
				} else {
				    selTxt = (String) ((List) se.getSource())
					    .getData(subProp);
				}
			    }
			    // Items are joined with ", " and ET goes before the last one, e.g. A, B, C give
			    // "A, B" + " " + ET + "C".
			    if (k == 0) {
				s = selTxt;
			    } else {
				s += (k == ((List) se.getSource())
					.getSelectionCount() - 1 ? " " + ET
					: ", ") + selTxt;
			    }
			}
			((List) se.getSource()).setData("VAL", s); //$NON-NLS-1$

			final String theString = doReplaces();

			txtStyledText.setText(theString);
			txtStyledText.setStyleRanges(MyStyledControl
				.getStyleRangesList(theString,
					stringForSetRange));
		    }
		});
		lstControls[iList].addMouseListener(new MouseAdapter() {
		    @Override
		    public void mouseDown(final MouseEvent e) {
		    }

		    @Override
		    public void mouseDoubleClick(final MouseEvent e) {
			// Double-click acts as OK: the result is computed first, then the dialog closes.
			AssistantCompletionChoice.this.btnPressed(0);
			AssistantCompletionChoice.this.getMyDialog().close();
		    }
		});
		lstControls[iList].addKeyListener(new KeyListener() {
		    @Override
		    public void keyPressed(final KeyEvent e) {
			// Wrap the selection around at the top and bottom of the list
			if (e.keyCode == SWT.ARROW_UP) {
			    if (((List) e.getSource()).getSelectionIndex() == 0) {
				// Cancelling the key stops the native move. setSelection does not fire Selection,
				// so listeners are notified by hand to refresh VAL and the preview.
				e.doit = false;
				((List) e.getSource()).setSelection(((List) e
					.getSource()).getItemCount() - 1);
				((List) e.getSource()).notifyListeners(
					SWT.Selection, new Event());
			    }
			} else if (e.keyCode == SWT.ARROW_DOWN) {
			    if (((List) e.getSource()).getSelectionIndex() == ((List) e
				    .getSource()).getItemCount() - 1) {
				e.doit = false;
				((List) e.getSource()).setSelection(0);
				((List) e.getSource()).notifyListeners(
					SWT.Selection, new Event());
			    }
			}
		    }

		    @Override
		    public void keyReleased(final KeyEvent e) {
			if (((List) e.getSource()).getSelectionCount() > 0
				&& ((List) e.getSource()).getSelectionIndex() > -1) {
			    // Deleting on a nested choice clears its cache and re-fires selection, which opens
			    // the nested assistant again.
			    if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
				final String selTxt = ((List) e.getSource())
					.getItem(((List) e.getSource())
						.getSelectionIndex());
				if (selTxt.indexOf(":$") > -1) {
				    final String subProp = selTxt
					    .substring(selTxt.indexOf(":$") + 2);

				    ((List) e.getSource()).setData(subProp,
					    null);

				    ((List) e.getSource()).notifyListeners(
					    SWT.Selection, new Event());
				}
			    }
			}
		    }
		});
		previousControl = lstControls[iList];
	    } else {
		// Ceci est un controle un simple textbox
		iControl++;

		// "date" in any case gives a DateText; any other format is used as the mask.
		if (formatOrChoices.toLowerCase().equals("date")) {
		    txtText[iControl] = new DateText(main, SWT.BORDER);
		} else {
		    txtText[iControl] = new MaskedText(main, SWT.BORDER,
			    formatOrChoices, MaskedText.VALID_NOT, 0);
		}
		allControls.add(txtText[iControl]);

		txtText[iControl].setData("VAR", //$NON-NLS-1$
			tempRc.substring(tempRc.indexOf("$"), //$NON-NLS-1$
				tempRc.indexOf("}") + 1)); //$NON-NLS-1$
		// VAL starts empty, so the placeholder shows as nothing until the user types.
		txtText[iControl].setData("VAL", "");

		data = new FormData();
		if (leftControl != null) {
		    data.left = new FormAttachment(leftControl, 20);
		} else {
		    data.left = new FormAttachment(0);
		}
		data.top = new FormAttachment(lblLabel[iLabel]);
		data.width = 200;
		txtText[iControl].setLayoutData(data);
		txtText[iControl].addModifyListener(new ModifyListener() {
		    @Override
		    public void modifyText(final ModifyEvent ke) {
			((Text) ke.getSource()).getParent().setData("VAL",
				((Text) ke.getSource()).getText());

			final String theString = doReplaces();

			txtStyledText.setText(theString);
			txtStyledText.setStyleRanges(MyStyledControl
				.getStyleRangesList(theString,
					stringForSetRange));
		    }
		});
		txtText[iControl].addKeyListener(new KeyAdapter() {
		    @Override
		    public void keyPressed(final KeyEvent e) {
			// Enter in a text field confirms like OK.
			final boolean hasDoneCR = e.keyCode == SWT.KEYPAD_CR
				|| e.keyCode == SWT.CR;

			if (hasDoneCR) {
			    AssistantCompletionChoice.this.btnPressed(0);
			    AssistantCompletionChoice.this.getMyDialog().close();
			}
		    }
		});
		previousControl = txtText[iControl];
	    }

	    // Only set on the first pass: iList is 0 if the first placeholder was a list, otherwise
	    // the first text field exists.
	    if (firstControl == null) {
		if (iList == 0) {
		    firstControl = lstControls[0];
		} else {
		    firstControl = txtText[0].myText;
		}

	    }
	    // Drop the consumed placeholder so the next loop pass finds the following one.
	    tempRc = tempRc.substring(tempRc.indexOf("}") + 1);
	}

	// add a component that contains the text to write:
	final Label lblTxtTextToWrite = new Label(main, SWT.NONE);
	lblTxtTextToWrite.setText(RESULTAT);

	data = new FormData();
	data.top = new FormAttachment(0);
	// The result column sits to the right of the last label's column.
	data.left = new FormAttachment(lblLabel[iLabel], 15);
	data.width = 400;
	lblTxtTextToWrite.setLayoutData(data);

	txtStyledControlToWrite = MyStyledControl.getInstance();
	txtStyledText = txtStyledControlToWrite.getMyStyledText(main);

	final String theString = doReplaces();

	txtStyledText.setText(theString);
	txtStyledText.setStyleRanges(MyStyledControl.getStyleRangesList(
		theString, stringForSetRange));

	data = new FormData();
	data.top = new FormAttachment(lblTxtTextToWrite);
	data.left = new FormAttachment(lblLabel[iLabel], 15);
	data.bottom = new FormAttachment(100);
	data.width = 400;
	txtStyledText.setLayoutData(data);

	if (firstControl != null) {
	    firstControl.setFocus();
	}
	// Tab order follows the order of placeholders in the template.
	final Control[] controls = new Control[allControls.size()];
	int ii = 0;
	for (final Control control : allControls) {
	    controls[ii++] = control;
	}
	main.setTabList(controls);

	return main;
    }

    @Override
    protected void btnPressed(final int btnId) {
	if (btnId == 0) { // OK
	    textToWrite = doReplaces();

	    // Ajout des "setRange" ou l'utilisateur a modifie du texte:
	    if (assistText != null) {
		java.util.List<String> assistRange = null;
		if (assistText.getData("LISTRANGE") != null) {
		    assistRange = (java.util.List<String>) assistText
			    .getData("LISTRANGE");
		}
		if (assistRange == null) {
		    assistRange = stringForSetRange;
		} else {
		    // Ranges add up on the AssistText across successive dialogs rather than replacing
		    // earlier ones.
		    assistRange.addAll(stringForSetRange);
		}

		assistText.setData("LISTRANGE", assistRange);
	    }
	} else { // Cancel
	    textToWrite = "";
	}
    }

    /**
     * Replaces text placeholders first, then list placeholders. Slots are filled in order, so the
     * first null ends each scan. stringForSetRange is rebuilt with every inserted value in that
     * same order, for highlighting.
     */
    protected String doReplaces() {
	String textTemp;

	stringForSetRange = new ArrayList<String>();

	textTemp = textToWrite;

	for (final MaskedText c : txtText) {
	    if (c == null) {
		break;
	    }
	    textTemp = AssistantCompletionChoice.strTran(textTemp,
		    (String) c.getData("VAR"), (String) c.getData("VAL")); //$NON-NLS-1$ //$NON-NLS-2$
	    stringForSetRange.add((String) c.getData("VAL"));
	}

	for (final List c : lstControls) {
	    if (c == null) {
		break;
	    }
	    textTemp = AssistantCompletionChoice.strTran(textTemp,
		    (String) c.getData("VAR"), (String) c.getData("VAL")); //$NON-NLS-1$ //$NON-NLS-2$
	    stringForSetRange.add((String) c.getData("VAL"));
	}

	return textTemp;
    }

    public String getTextToWrite() {
	return textToWrite;
    }

    /**
     * Replaces every occurrence of o with n, e.g. ("a-b-c", "-", "+") gives "a+b+c". The loop also
     * stops when the next match is at the same index as the last one, so an n that recreates o
     * there cannot loop forever.
     */
    public static String strTran(String ps, final String o, final String n) {
	String s = ps;
	int i, h;
	i = s.indexOf(o);
	h = -1;
	while (i > -1 && i != h) {
	    h = i;
	    s = s.substring(0, i) + n + s.substring(i + o.length());
	    i = s.indexOf(o);
	}
	return s;
    }

    public final AssistText getAssistText() {
	return assistText;
    }
}
