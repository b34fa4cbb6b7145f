/*
 * Builds a fill-in dialog from a template whose placeholders read ${label;spec}. For each
 * placeholder it makes a label and an input control. The input is a multi-select list when the
 * spec contains '/', a date field when the spec is "date", and a masked text field otherwise. Each
 * input keeps its whole placeholder under "VAR" and its current value under "VAL". Every edit or
 * selection calls doReplaces, which swaps each VAR for its VAL in the template and refreshes a
 * styled preview that highlights the inserted values. Pressing button 0 saves the substituted text
 * and merges the inserted values into the "LISTRANGE" data of the IData. A list item ending in
 * ":$name" can open a nested dialog of this same class on another template.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Titre : AssistantCompletionChoice</p>
 * <p>Description : Fenêtre permettant de faire un choix parmi les données</p>
 */
public class AssistantCompletionChoice extends MsgBox {
	private static final String RESULTAT = Messages.getString("AssistantCompletionChoice.RESULTAT"); //$NON-NLS-1$
	private static final String TITLE = Messages.getString("AssistantCompletionChoice.TITRE"); //$NON-NLS-1$
	private static final String OK = Messages.getString("AssistantCompletionChoice.OK"); //$NON-NLS-1$
	private static final String CANCEL = Messages.getString("AssistantCompletionChoice.ANNULER"); //$NON-NLS-1$
    /**
     * Joined, after a space, before the last of several selected list items; earlier items are
     * joined with ", ".
     */
    protected static final String ET = Messages.getString("AssistantCompletionChoice.ET"); //$NON-NLS-1$
	/**
	 * Resolves to SWT.COMMAND when running on Mac and to SWT.CONTROL elsewhere.
	 */
	protected static int ctrlCmd = ControlsPlugin.ON_MAC ? SWT.COMMAND : SWT.CONTROL;
	/**
	 * Holds the raw template until a button is pressed. It then holds the substituted result after
	 * button 0, or an empty string after any other button.
	 */
	private String textToWrite;
	/**
	 * Slots are filled from index 0 in creation order, and doReplaces stops at the first null
	 * slot, so the filled slots must stay contiguous.
	 */
	private final org.eclipse.swt.widgets.List[] lstControls = new org.eclipse.swt.widgets.List[20];	//Max 20
	private final MaskedText[] txtText = new MaskedText[20];	//Max 20
	/**
	 * Each counter starts at -1 and is incremented before use, so it always equals the index of
	 * the last slot filled; -1 means none was made.
	 */
	private int iLabel = -1;
	private int iControl = -1;
	private int iList = -1;
	private MyStyledControl txtStyledControlToWrite;
	/**
	 * The preview widget is assigned only after the whole input loop, but the listeners read it
	 * only when the user acts, by which point it is set.
	 */
	protected StyledText txtStyledText;
	
	/** Liste des valeurs insérées à la place des ${ } */
	protected List<String> stringForSetRange;

	/** String d'un controle est soit un format soit une liste de choix, separe par une barre oblique */
	private String formatOrChoices;
	/**
	 * May be null, as it is for nested dialogs; btnPressed then skips the LISTRANGE merge.
	 */
	private final IData assistText;

	/**
	 * For each proposal, string [0] is matched against a ":$" suffix and string [1] is the
	 * template for the nested dialog.
	 */
	protected List<ICompletionProposalHibernate> lstCompletions;

	/**
	 * Constructeur
	 * 
	 * @param assist l'objet qui reçoit la liste des valeurs insérées (peut être null)
	 * @param parentShell le parent
	 * @param s le texte sur lequel on va faire nos traitements
	 * @param ac une liste contenant des completion proposal de la variable globale
	 */
	public AssistantCompletionChoice(final IData assist, final Shell parentShell, final String s, final List<ICompletionProposalHibernate> ac) {
		super(parentShell, TITLE, null, null);
		assistText = assist;
		textToWrite = s;
		lstCompletions = ac;
		setButtonLabels(new String[] { OK, CANCEL });
		setImageType(0);
	}

    /* (non-Javadoc)
     * @see ca.ralvivio.controls.MsgBox#createPersonnalArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
	protected Control createPersonnalArea(final Composite parent) {
		final Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new FormLayout());

		// The loop below consumes this copy from the front, while textToWrite keeps the full
		// template for doReplaces.
		String tempRc = textToWrite;
		//Premier test afin de regarder s'il l'usager a oublié les formatages
		//Dans ce cas, on retourne juste le String tel-quel
		if(tempRc.indexOf("${") == -1) { //$NON-NLS-1$
			final Label lbl = new Label(main, SWT.NULL);
			lbl.setText(tempRc);
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lbl.setLayoutData(data);
			return main;
		}
		Control previousControl = null;
		// Label capacity is 150, while lists and text fields are capped at 20 each.
		final Label[] lblLabel = new Label[150];
		final List<Control> allControls = new ArrayList<>();
		Control focusControl = null;
		// Set every sixth placeholder to the label that ended the previous column, so later
		// controls sit 20 pixels to its right.
		Control leftControl = null;
		while(tempRc.indexOf("${") > -1) { //$NON-NLS-1$
			// All three searches start at the front of the remaining text, so a ';' or '}' from
			// earlier plain text can be found. The check below accepts a placeholder only when
			// '${' comes before ';', which comes before '}'. For "${Nom;A/B} fin", the indexes are
			// 0, 5 and 9, giving the label "Nom" and the spec "A/B".
			final int iTempRcDebut = tempRc.indexOf("${"); //$NON-NLS-1$
			final int iPointVirg = tempRc.indexOf(";"); //$NON-NLS-1$
			final int iLastAccollade = tempRc.indexOf("}"); //$NON-NLS-1$
			if (iLastAccollade > iPointVirg && iPointVirg > iTempRcDebut) {
				iLabel++;
				// Places six placeholders per column: labels 0 to 5 go in the first column, and
				// label 6 attaches to the right of label 5 and back at the top of the form.
				if (iLabel != 0 && iLabel % 6 == 0) {	
					leftControl = lblLabel[iLabel - 1];
				}
				final String label = tempRc.substring(iTempRcDebut + 2, iPointVirg);
				lblLabel[iLabel] = new Label(main, SWT.NULL);
				lblLabel[iLabel].setText(label);
				FormData data;
				// Only the first placeholder has no previous control, so it takes the top-left
				// corner.
				if (previousControl == null) {
					data = new FormData();
					data.left = new FormAttachment(0);
					data.top = new FormAttachment(0);
					data.width = 200;
				} 
				else {
					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					// le control se met sous la variable précédente
					data.top = iLabel % 6 == 0 ? new FormAttachment(0) : new FormAttachment(previousControl, 3);
					data.width = 200;
				}
				lblLabel[iLabel].setLayoutData(data);
				formatOrChoices = tempRc.substring(iPointVirg + 1, iLastAccollade);

				if (formatOrChoices.indexOf("/") > -1) { //$NON-NLS-1$
					iList++;
					lstControls[iList] = new org.eclipse.swt.widgets.List(main,
							SWT.BORDER | SWT.MULTI);
					allControls.add(lstControls[iList]);
					final String[] rcs = formatOrChoices.split("/"); //$NON-NLS-1$
					for (final String element : rcs) {
						lstControls[iList].add(element);
					}
					// The first item is preselected unless it carries a ":$" suffix. Either way,
					// VAL starts as the first item's raw text, so the preview shows that text
					// before the user picks anything.
					if (rcs[0].indexOf(":$") == -1) { //$NON-NLS-1$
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
					// Each item gets the list's own item height, so every choice shows.
					data.height = rcs.length * lstControls[iList].getItemHeight();
					lstControls[iList].setLayoutData(data);
					// VAR is the full placeholder including '${' and '}', the exact text that
					// strTran replaces.
					lstControls[iList].setData("VAR",  //$NON-NLS-1$
								tempRc.substring(iTempRcDebut, iLastAccollade + 1));
					lstControls[iList].addSelectionListener(new SelectionAdapter() {
						@Override
                        public void widgetSelected(final SelectionEvent se) {
						    // Rebuilds VAL from every selected item, in list order, each time the
						    // selection changes.
						    String s = ""; //$NON-NLS-1$
						    for (int k = 0; k < ((org.eclipse.swt.widgets.List) se.getSource()).getSelectionCount(); k++) {
                                String selTxt = ((org.eclipse.swt.widgets.List) se.getSource()).getSelection()[k];
                                // For an item such as "Detail:$sub", the shown part is "Detail"
                                // and "sub" is the key used both for the cache on this list and
                                // for the proposal lookup.
                                if (selTxt.indexOf(":$") > -1) { //$NON-NLS-1$
                                    String subProp = selTxt.substring(selTxt.indexOf(":$") + 2); //$NON-NLS-1$
                                    selTxt = selTxt.substring(0, selTxt.indexOf(":$")); //$NON-NLS-1$
                                    //Si la valeur du item est entre parenthèse avec :$proposition ou :$, c'est que
                                    //l'utilisateur veut que ce soit une valeur par défaut blank
                                    if (selTxt.trim().startsWith("(") && selTxt.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
                                        selTxt = ""; //$NON-NLS-1$
                                    }
                                    // An empty cached value counts as no value, so the nested
                                    // dialog is offered again. Without a proposal list there is
                                    // no nested template, and only the shown part is kept.
                                    if (((org.eclipse.swt.widgets.List) se.getSource()).getData(subProp) == null || 
                                            ((String) ((org.eclipse.swt.widgets.List) se.getSource()).getData(subProp)).length() == 0) {
                                        // The loop does not break, so if several proposals share
                                        // the name, the last one wins.
                                        String subPropVal = ""; //$NON-NLS-1$
                                        if (lstCompletions != null) {
                                            for (final ICompletionProposalHibernate compProp : lstCompletions) {
                                                if (compProp.getCompletionProposalStrings()[0].equals(subProp)) {
                                                    subPropVal = compProp.getCompletionProposalStrings()[1];
                                                }
                                            }
                                        }
                                        if (subPropVal.length() > 0) {
                                            final AssistantCompletionChoice win = new AssistantCompletionChoice(null,
                                                    getShell(), subPropVal, lstCompletions);
                                            // The nested result is appended to the shown part only
                                            // when the nested dialog returns 0.
                                            final int rep = win.open();
                                            if(rep == 0) {
                                                selTxt += win.getTextToWrite();
                                            } 
                                        }
                                        ((org.eclipse.swt.widgets.List) se.getSource()).setData(subProp, selTxt);
                                    } else {
                                        selTxt = (String) ((org.eclipse.swt.widgets.List) se.getSource()).getData(subProp);
                                    }
                                }
                                // For three selected items A, B and C, the result is "A, B", then
                                // a space, ET and "C".
                                if (k == 0) {
                                    s = selTxt;
                                } else {
                                    s += (k == ((org.eclipse.swt.widgets.List) se.getSource()).getSelectionCount() - 1 
                                            ? " " + ET : ", ") + selTxt; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
                            ((org.eclipse.swt.widgets.List) se.getSource()).setData("VAL", s); //$NON-NLS-1$
                            // Recomputes the whole text from every control's VAL, not just this
                            // list's value, so all placeholders stay in step.
                            final String theString = doReplaces();
                            txtStyledText.setText(theString);
                            txtStyledText.setStyleRanges(MyStyledControl.getStyleRangesList(theString, stringForSetRange));
						}
					});
					// Un double-clic accepte le choix et ferme la fenêtre
					lstControls[iList].addMouseListener(new MouseAdapter() {
						@Override
                        public void mouseDown(final MouseEvent e) {
						}
						
						@Override
                        public void mouseDoubleClick(final MouseEvent e) {
							// btnPressed(0) runs before close, so textToWrite already holds the
							// result when the dialog is dismissed.
							btnPressed(0);
							getMyDialog().close();
						}
					});
					//Ajoute la gestion des touches : les flèches font boucler la sélection
					lstControls[iList].addKeyListener(new KeyListener() {
						@Override
                        public void keyPressed(final KeyEvent e) {
							// At either end, doit=false cancels the default arrow move and the
							// selection wraps to the other end. The Selection event is fired by
							// hand because setSelection does not send one.
							if (e.keyCode == SWT.ARROW_UP) {
								if (((org.eclipse.swt.widgets.List) e.getSource()).getSelectionIndex() == 0) {
									e.doit = false;
									((org.eclipse.swt.widgets.List) e.getSource()).setSelection(
											((org.eclipse.swt.widgets.List) e.getSource()).getItemCount() - 1);
									((org.eclipse.swt.widgets.List) e.getSource()).notifyListeners(SWT.Selection,
											new Event());
								}
							} else if (e.keyCode == SWT.ARROW_DOWN) {
								if (((org.eclipse.swt.widgets.List) e.getSource()).getSelectionIndex() == ((org.eclipse.swt.widgets.List) e.getSource())
										.getItemCount() - 1) {
									e.doit = false;
									((org.eclipse.swt.widgets.List) e.getSource()).setSelection(0);
									((org.eclipse.swt.widgets.List) e.getSource()).notifyListeners(SWT.Selection,
											new Event());
								}
							}
						}

						@Override
                        public void keyReleased(final KeyEvent e) {
							// Delete or Backspace on a ":$" item clears its cached nested text,
							// then refires the selection so the nested dialog opens again.
							if (((org.eclipse.swt.widgets.List) e.getSource()).getSelectionCount() > 0 
								&& ((org.eclipse.swt.widgets.List) e.getSource()).getSelectionIndex() > -1) {
								if (e.keyCode == SWT.DEL
										|| e.keyCode == SWT.BS) {
									final String selTxt = ((org.eclipse.swt.widgets.List) e.getSource()).getItem(((org.eclipse.swt.widgets.List) e
                                            .getSource()).getSelectionIndex());
									if (selTxt.indexOf(":$") > -1) { //$NON-NLS-1$
										final String subProp = selTxt.substring(selTxt.indexOf(":$") + 2); //$NON-NLS-1$
										((org.eclipse.swt.widgets.List) e.getSource()).setData(subProp, null);
										((org.eclipse.swt.widgets.List) e.getSource()).notifyListeners(SWT.Selection,
												new Event());
									}
								}
							}
						}
					});
					previousControl = lstControls[iList];
				}
				else {
					iControl++;
					// Matches "date" in any letter case.
					if (formatOrChoices.toLowerCase().equals("date")) { //$NON-NLS-1$
						txtText[iControl] = new DateText(main, SWT.BORDER);
					}
					else
					{
						txtText[iControl] = new MaskedText(main, SWT.BORDER, 
								formatOrChoices, MaskedText.VALID_NOT, MaskedText.CASE_NORMAL) {
							@Override
							protected boolean numKeyPressed(final char eventchar)
							{
								// Any character other than 0 to 9 or '.' makes this return false.
								boolean ret = true;
								if ((eventchar < '0' || eventchar > '9') 
										&& eventchar != '.') {
									ret = false;
								}
								return ret;
							}
						};
					}
					allControls.add(txtText[iControl]);
					
					txtText[iControl].setData("VAR",  //$NON-NLS-1$
							tempRc.substring(iTempRcDebut, iLastAccollade + 1));
					// VAL starts empty, so until the user types, the preview shows this
					// placeholder replaced by nothing.
					txtText[iControl].setData("VAL", ""); //$NON-NLS-1$ //$NON-NLS-2$
					data = new FormData();
					if(leftControl != null) {
					    data.left = new FormAttachment(leftControl, 20);
					} else {
					    data.left = new FormAttachment(0);
					}
					data.top = new FormAttachment(lblLabel[iLabel]);
					data.width = 200;
					txtText[iControl].setLayoutData(data);
					// VAL is written on the parent of the Text widget. This relies on that parent
					// being the control that holds VAR, since doReplaces reads both values from
					// the same control.
					txtText[iControl].addModifyListener(new ModifyListener() {
						@Override
                        public void modifyText(final ModifyEvent ke) {
							((Text) ke.getSource()).getParent().setData("VAL",  //$NON-NLS-1$
										((Text) ke.getSource()).getText());
							final String theString = doReplaces();
                            txtStyledText.setText(theString);
                            txtStyledText.setStyleRanges(MyStyledControl.getStyleRangesList(theString, stringForSetRange));
						}
					});
					// Ajoute une gestion des touches afin de permettre la saisie rapide avec enter
					txtText[iControl].addKeyListener(new KeyAdapter() {
						@Override
                        public void keyPressed(final KeyEvent e) {
							// Enter on the main keyboard or the keypad accepts the dialog the same
							// way a double-click does on a list.
							final boolean hasDoneCR = e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR;
							if (hasDoneCR)
							{
								btnPressed(0);
								getMyDialog().close();
							}
						}
					});
					previousControl = txtText[iControl];
				}
				// Set once, on the first placeholder: iList is 0 at that point only if that
				// placeholder produced a list, otherwise the first text field gets focus.
				if (focusControl == null) {
					if (iList == 0) {
						focusControl = lstControls[0];
					} else {
						focusControl = txtText[0].myText;
					}
				}				
				// Drops everything through the '}', so the next search starts after this
				// placeholder.
				tempRc = tempRc.substring(iLastAccollade + 1);
			} else if (iLastAccollade > iTempRcDebut) {
				// C'est qu'il ne s'agit pas d'une variable
                 tempRc = tempRc.substring(iLastAccollade + 1);
			} // if iLastAccollade > iPointVirg
			else {  
				// Reached when no '}' follows the '${'. For "a} ${x;y}", the '}' at index 1 comes
				// before '${' at index 3, so parsing stops here and no control is made for
				// "${x;y}".
				break;
			}
		}
		final Label lblTxtTextToWrite = new Label(main, SWT.NULL);
		lblTxtTextToWrite.setText(RESULTAT);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		// With no well-formed placeholder there is no label to follow.
		data.left = iLabel < 0 ? new FormAttachment(0) : new FormAttachment(lblLabel[iLabel], 15);
		data.width = 400;
		lblTxtTextToWrite.setLayoutData(data);
		
		txtStyledControlToWrite = MyStyledControl.getInstance();
		txtStyledText = txtStyledControlToWrite.getMyStyledText(main);
		final String theString = doReplaces();
        txtStyledText.setText(theString);
        // If computing the style ranges throws, the trace is printed and the preview keeps its
        // unstyled text.
        try {
            txtStyledText.setStyleRanges(MyStyledControl.getStyleRangesList(theString, stringForSetRange));
   		} catch (final Exception e) {
   		    e.printStackTrace();
 		}
		data = new FormData();
		data.top = new FormAttachment(lblTxtTextToWrite);
		// With no well-formed placeholder there is no label to follow.
		data.left = iLabel < 0 ? new FormAttachment(0) : new FormAttachment(lblLabel[iLabel], 15);
		data.bottom = new FormAttachment(100);
		data.width = 400;
		txtStyledText.setLayoutData(data);
		if (focusControl != null) {
			focusControl.setFocus();
		}
		
		// Tab order follows the order the inputs were created, lists and text fields interleaved
		// just as the placeholders appear.
		final Control[] controls = new Control[allControls.size()];
		int ii = 0;
		for (final Control control : allControls) {
			controls[ii++] = control;
		}
		main.setTabList(controls);
		return main;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.controls.MsgBox#btnPressed(int)
	 */
	@Override
	protected void btnPressed(final int btnId) {
		if (btnId == 0) {
			textToWrite = doReplaces();
			
			if (assistText != null) {
				List<String> assistRange = null;
				// If an earlier LISTRANGE list exists, this dialog's values are appended to it in
				// place; otherwise this dialog's own list is stored.
				if (assistText.getData("LISTRANGE") != null) {
					assistRange = (List<String>) assistText.getData("LISTRANGE");
				}
				if (assistRange == null) {
					assistRange = stringForSetRange;
				} else {
					assistRange.addAll(stringForSetRange);
				}
				assistText.setData("LISTRANGE", assistRange);
			}
		} 
		else {
			textToWrite = ""; //$NON-NLS-1$
		}
	}

    protected String doReplaces() {
        // Rebuilt from scratch on every call, so it always matches the text just returned.
        stringForSetRange = new ArrayList<String>();
        String textTemp = textToWrite;
        // All text fields are substituted before all lists, and stringForSetRange follows that
        // order, not the order of the placeholders in the template.
        for (final MaskedText c : txtText) {
        	if (c == null) {
        		break;
        	}
        	textTemp = strTran(textTemp, (String) c.getData("VAR"), //$NON-NLS-1$
        			(String) c.getData("VAL")); //$NON-NLS-1$
        	stringForSetRange.add((String) c.getData("VAL")); //$NON-NLS-1$
        }
		for (final org.eclipse.swt.widgets.List c : lstControls) {
        	if (c == null) {
        		break;
        	}
			textTemp = strTran(textTemp, (String) c.getData("VAR"), //$NON-NLS-1$
			        (String) c.getData("VAL")); //$NON-NLS-1$
			stringForSetRange.add((String) c.getData("VAL")); //$NON-NLS-1$
		}
		return textTemp;    
    }
    
	/**
	 * Retourne le texte obtenu après le remplacement des variables
	 * 
	 * @return le texte à écrire
	 */
	public String getTextToWrite() {
		return textToWrite;
	}
	/**
	 * Remplace toutes les occurrences de o par n dans ps
	 */
	public static String strTran(final String ps, final String o, final String n) {
		// Rescans from the start after each replacement, so every occurrence is replaced. For
		// "${a;x}+${a;x}" with "5", the result is "5+5". The check against h stops the loop when
		// the new value produces the search text again at the same index, as when o and n are
		// equal.
		String s = ps;
		int i = s.indexOf(o);
		int h = -1;
		while (i > -1 && i != h) {
			h = i;
			s = s.substring(0, i) + n + s.substring(i + o.length());
			i = s.indexOf(o);
		}
		return s;
	}

	public final IData getAssistText() {
		return assistText;
	}

}
