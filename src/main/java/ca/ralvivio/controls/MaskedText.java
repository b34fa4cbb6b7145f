package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * Canvas that holds the Text it creates in its constructor; visibility, enablement, font and
 * several listener methods below pass through to that Text, so callers can treat the pair as one
 * field.
 */
public class MaskedText extends Canvas implements IMaskedText {

	// Messages
	protected static final String PAS_ESPACE = Messages.getString("FormText.PAS_ESPACE"); //$NON-NLS-1$
	protected static final String CASE_OBLIGATOIRE = Messages.getString("FormText.CASE_OBLIGATOIRE"); //$NON-NLS-1$
	//------------------------------------------------
	// Constants
	//------------------------------------------------
	public final boolean ON_LINUX = System.getProperty("os.name").toLowerCase().indexOf("linux") > -1 || System.getProperty("os.name").toLowerCase().indexOf("sunos") > -1; //$NON-NLS-1$
	/**
	 * Bit flags for validationType, combined with |: VALID_NOT is 0 and the others are 1, 2, 3
	 * (1|2), 4 and 8.
	 */
	public static final int VALID_NOT = Integer.parseInt("00000000", 2);
	public static final int VALID_WITH_COLOR = Integer.parseInt("00000001", 2);
	public static final int VALID_WITH_MSGBOX = Integer.parseInt("00000010", 2);
	public static final int VALID_WITH_ALL =   Integer.parseInt("00000011", 2);
	public static final int VALID_NOT_FIELD_EMPTY = Integer.parseInt("00000100", 2);
	public static final int VALID_FIELD_MUST_BE_COMPLETE = Integer.parseInt("00001000", 2);

	/**
	 * Case rules compared by equality, not as bits; a caseType outside these four values matches
	 * no branch in verifieEvent, modifieEvent or modifLinux, so the text is not rewritten there.
	 */
	public static final int CASE_NORMAL = 0;
	public static final int CASE_UPPER = 1;
	public static final int CASE_UPPER_NO_PUNCTUATION = 3;
	public static final int CASE_LOWER = 4;
	//------------------------------------------------
	// Static Factory methods
	//------------------------------------------------
	public static MaskedText getInstance(Composite parent, Integer style, String mask, int validType, int caseType) {
		// The Integer style is unboxed, so a null style throws NullPointerException.
		return new MaskedText(parent, style.intValue(), mask, validType, caseType);
	}
	
	/**
	 * Both decorations are created on first need and afterwards only shown or hidden: the required
	 * one by showRequiredFieldDecorator, the error one by the constructor's ModifyListener.
	 */
	protected ControlDecoration controlDecorationRequired = null;
	protected ControlDecoration controlDecorationError = null;
	//------------------------------------------------
	// Instance variables
	//------------------------------------------------
	private final int validationType;
	private final int caseType;
	/**
	 * The wrapped widget; it holds the masked form, literals included.
	 */
	public Text myText;
	/**
	 * Raised while this class writes myText so TextChangeListener and modifLinux ignore the Verify
	 * and Modify events that write produces; each writer lowers it again right after.
	 */
	public boolean fromMe;
	/**
	 * Background used while disabled; setEnabled(true) goes back to the default by setting null.
	 * It and the other two Colors are disposed when myText is disposed.
	 */
	public Color ennabledColor = new Color(Display.getDefault(), 224, 224, 224 );
	private final Color red = new Color(Display.getDefault(), 255, 0, 0 );
	/**
	 * Cleared on the first focus-out of any MaskedText in the same parent, for all of them at once
	 * (see focusOutEvent).
	 */
	private boolean firstFocusOut = true;
	// 0 = not validated, 1 = valid, 2 = invalid, 3 = validation running on focus out
	public int validationStatus = 0;
	/**
	 * Caret offset in the masked text, taken in verifieEvent just before a keystroke is applied.
	 */
	private int oldposition;
	/**
	 * The same caret offset with the literals before it subtracted, i.e. its place in the stripped
	 * text that verifieEvent writes into myText.
	 */
	private int tempposition;
	/**
	 * Set by verifieEvent and read by the next modifieEvent: -1 for Backspace with no selection, 0
	 * for Delete or Backspace over a selection, 1 for an accepted character. It keeps its last
	 * value when a key sets none of these.
	 */
	private int positionToAdd;
	protected String mask;
	/**
	 * Each distinct literal of the mask once, as a one-character string; used to strip literals
	 * and to refuse them in '!' slots.
	 */
	private ArrayList<String> listCharMask;
	/**
	 * Positions of literals in the mask as decimal strings, so setBdText tests a position with
	 * contains(String.valueOf(i)).
	 */
	private ArrayList<String> listPositionMask;
	private boolean keyField=false;
	private String errorValidationMsg = null;
	//
	public String textValue = "";
	//
	protected TextChangeListener list;
	
	/**
	 * Foreground for text that passed validation; red marks failure when the colour flag is set.
	 */
	private final Color colorBlack = new Color(Display.getDefault(), 0, 0, 0 ); 
	
	// Image description
	protected Image fieldDecorationErrorImage;
	protected Image fieldDecorationRequiredImage;
	//------------------------------------------------
	// Constructor(s)
	//------------------------------------------------
	public MaskedText(Composite parent, int style, String mask,
					  int validType, int caseType) {
		super(parent, SWT.NULL);
		// The Text fills the Canvas, inset by 2 pixels on each side.
		FillLayout layout = new FillLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		setLayout(layout);
		//
		this.validationType = validType;
		this.caseType = caseType;
		
		myText = new Text(this, style);

		// Each instance creates its own Colors in field initialisers, so they are freed here when
		// the Text goes.
		myText.addDisposeListener( new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				disposeColors();
			}
		});
		// Runs on every platform and keeps two rules: the text limit and the leading-space error
		// marker.
		myText.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				Text t = (Text)e.widget;
				// Limit length
				int textLimit = t.getTextLimit();
				// Cuts text over the limit, e.g. a limit of 5 with "123456" gives "12345"; the
				// inner setText raises another Modify, which then finds the text within the limit.
				if( textLimit != -1 && (t.getText().length() > textLimit )) {
					t.setText(t.getText().substring(0, textLimit));
				}
				// A leading space shows the error decoration at the top left with the PAS_ESPACE
				// message; any other text hides it if it exists.
				if(t.getText().startsWith(" ")) {
					if(controlDecorationError==null) {
						fieldDecorationErrorImage = FieldDecorationRegistry.getDefault().
								getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
						controlDecorationError = new ControlDecoration(MaskedText.this, SWT.TOP|SWT.LEFT);
						controlDecorationError.setMarginWidth(0);
						controlDecorationError.setImage(fieldDecorationErrorImage);
						controlDecorationError.setDescriptionText(PAS_ESPACE);
					}
					controlDecorationError.show();
				} else if( controlDecorationError != null ) {
					controlDecorationError.hide();
				}
			}
		});
		//
		if (!ON_LINUX) {
			// The listener object is kept in list so removeListeners can detach the same instance.
			list = new TextChangeListener();
			addListeners();
		} else {
			// On Linux only whole-text checks apply: verifLinux accepts or refuses an edit and
			// modifLinux applies the case rule, without the literal insertion and caret tracking
			// of the other path.
			myText.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					verifLinux(e);
				}
			});
			myText.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					modifLinux(e);
				}
			});
		}
		// setMask must run before any text is read or written, since getBdText, setBdText and the
		// validators use the lists it builds; a null mask throws here.
		setMask(mask);
	}
	
	/**
	 * true shows the required-field decoration at the centre left with the CASE_OBLIGATOIRE
	 * message, creating it on first use; false hides it if it was ever created.
	 */
	public void showRequiredFieldDecorator(boolean b) {
		if(b) {
			// Décorateur champ requis
			if(controlDecorationRequired==null) {
				fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault().
						getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();
				controlDecorationRequired = new ControlDecoration(MaskedText.this, SWT.CENTER|SWT.LEFT);
				controlDecorationRequired.setMarginWidth(0);
				controlDecorationRequired.setImage(fieldDecorationRequiredImage);
				controlDecorationRequired.setDescriptionText(CASE_OBLIGATOIRE);
			}
			controlDecorationRequired.show();
		} else {
			if(controlDecorationRequired!=null) {
				controlDecorationRequired.hide();
			}
		}
	}
	
	protected void disposeColors() {
		ennabledColor.dispose();
		red.dispose();
		colorBlack.dispose();
	}

	/**
	 * Builds the text that would result from replacing the current selection with the new text and
	 * lets the edit through only if that text fits the mask. Literals are not inserted here, so
	 * the user types them: with mask "99-99" and text "12", typing "3" gives "123", which fails at
	 * index 2 and is refused.
	 */
	void verifLinux(VerifyEvent e) {
		if (!fromMe && e.text != null) {
			String newText = new StringBuffer(myText.getText()).replace(
					myText.getSelection().x, myText.getSelection().y,
					e.text).toString();
			// Lowercasing first lets 'A' slots, which check only a to z, accept capitals.
			e.doit = validThisTextWithMask( newText.toLowerCase());
		}
	}

	/**
	 * Rewrites the whole text under the case rule, guarded by fromMe because the setText raises
	 * another Modify, then puts the caret back at its earlier offset.
	 */
	void modifLinux(ModifyEvent e) {
		if (!fromMe) {
			fromMe = true;
			int selection = myText.getSelection().x;
			// Transform
			if (caseType == MaskedText.CASE_UPPER)
				myText.setText(myText.getText().toUpperCase());
			else if (caseType == MaskedText.CASE_LOWER)
				myText.setText(myText.getText().toLowerCase());
			else if (caseType == MaskedText.CASE_UPPER_NO_PUNCTUATION)
				myText.setText(deletePunctuation(myText.getText()));
			else if (caseType == MaskedText.CASE_NORMAL)
				myText.setText(myText.getText());
			myText.setSelection(selection);
			fromMe = false;
		}
	}

	/**
	 * Attaches list for Modify, Verify, FocusOut and FocusIn, then the key listener for '+' and
	 * '-'. The constructor calls it only when ON_LINUX is false.
	 */
	public void addListeners() {
		
		myText.addListener(SWT.Modify, list);
		myText.addListener(SWT.Verify, list);
		myText.addListener(SWT.FocusOut, list);
		myText.addListener(SWT.FocusIn, list);

		addMyKeyListener();
	}

	/**
	 * Detaches the four events added by addListeners; the key listener stays attached.
	 */
	public void removeListeners() {
		myText.removeListener(SWT.Modify, list);
		myText.removeListener(SWT.Verify, list);
		myText.removeListener(SWT.FocusOut, list);
		myText.removeListener(SWT.FocusIn, list);
	}
	
	/**
	 * The gray disabled background is applied to the Text itself; enablement is set on both the
	 * Text and the Canvas.
	 */
	public void setEnabled( boolean value ) {
		if ( value ) {
			myText.setBackground( null );
		} else {
			myText.setBackground( ennabledColor );			
		}
		myText.setEnabled( value );
		super.setEnabled(value);
	}

	//------------------------------------------------
	// Constructor(s)
	//------------------------------------------------
	public MaskedText(Composite parent, int style, String mask) {
		// Default flags are VALID_WITH_COLOR | VALID_FIELD_MUST_BE_COMPLETE |
		// VALID_NOT_FIELD_EMPTY, which is 13, with no case change.
		this(parent, style, mask, VALID_WITH_COLOR
				| VALID_FIELD_MUST_BE_COMPLETE | VALID_NOT_FIELD_EMPTY,
				CASE_NORMAL);
	}
	
	/**
	 * Counts mask literals before a caret position, scanning from position - 1 down to 0. With
	 * justBefore false it counts every literal before the position; with justBefore true it stops
	 * at the first input slot, so only the run of literals right before the caret counts. With
	 * mask "999-999": (4, false) is 1, (4, true) is 1, (3, true) is 0. A position greater than the
	 * mask length returns 0.
	 */
	private int getNbBeforeChar(int position, boolean justBefore)
	{
		int nb=0;
		position=position-1;
		
		if ( position < mask.length() )
			for(int i=position ; i >=0 ; i--)
			{
				if(mask.charAt(i)=='!' || mask.charAt(i)=='#' || mask.charAt(i)=='A' || mask.charAt(i)=='9')
				{
					if (justBefore)
					{
						return(nb);
					}
				}
				else
					nb=nb+1;
			}
			
		return nb;
	}

	/**
	 * Counts the run of literals starting at position and going forward, stopping at the first
	 * input slot; with mask "999-999", position 3 gives 1 and position 4 gives 0.
	 */
	private int getNbAfterChar(int position) 
	{
		int nb=0;
		for(int i=position ; i < mask.length() ; i++)
		{
			if(mask.charAt(i)=='!' || mask.charAt(i)=='#' || mask.charAt(i)=='A' || mask.charAt(i)=='9')
				i=mask.length();
			else
				nb=nb+1;
		}	
		return nb;
	}
	
	//------------------------------------------------
	// Action
	//------------------------------------------------
	public String getText() {
		// Returns the text without literals, not what the Text shows; e.g. "123-456" under mask
		// "999-999" gives "123456".
		return getBdText();
	}
	
	/**
	 * Any exception from setBdText is printed and the field is cleared instead. The foreground
	 * goes back to black, dropping any red left by validation.
	 */
	@Override
	public void setText(String bdText) {
		myText.setForeground(colorBlack);
		try {
			setBdText(bdText);
		} catch (Exception e) {
			e.printStackTrace();
			setBdText("");
		}
	}
	
	/**
	 * Removes every occurrence of each literal character from the shown text, wherever it sits, by
	 * turning it into '~' and then deleting all '~'.
	 */
	public String getBdText() {
		Iterator<String> i = listCharMask.iterator();
		String tempText = myText.getText();
		while (i.hasNext()) {
			String next = i.next();
			if (tempText.indexOf(next) != -1) {
				tempText = tempText.replace(next.charAt(0), '~');
				tempText = tempText.replaceAll("~", "");
			}
		}
		return tempText;
	}
	
	/**
	 * Rebuilds the masked form by walking the mask: a literal position copies the mask character
	 * and any other position takes the next input character. The walk stops when either runs out,
	 * so literals after the last input character are not added: under "999-999", "12345" gives
	 * "123-45" and "123" gives "123". A null input leaves the field empty.
	 */
	public void setBdText(String bdText) {
		String tempText = ""; //$NON-NLS-1$
		int j = 0;
		int i = 0;
		if (bdText != null) {
			while (i < mask.length() && j < bdText.length()) {
				if (listPositionMask.contains(String.valueOf(i))) {
					tempText = tempText + mask.charAt(i);
				} else {
					tempText = tempText + bdText.charAt(j);
					j = j + 1;
				}
				i = i + 1;
			}
		}
		// fromMe hides the resulting Modify from the listeners; a text that differs from the last
		// validated one drops validationStatus back to 0.
		fromMe = true;
		myText.setText(tempText);
		if (!tempText.equals(textValue)) {
			textValue = "";
			validationStatus = 0;
		}
		fromMe = false;
	}
	
	/**
	 * Checks each shown character against the mask position with the same index, then the
	 * isDataValid hook, and records the outcome: the text and status 1 on success, an empty
	 * textValue and status 2 on failure. '#' and literal positions are not checked here. The index
	 * comes from the text, so the text must not be longer than the mask.
	 */
	protected boolean isValid() {
		boolean valide = true;
		for (int i = 0; i < myText.getText().length(); i++) {
			switch (mask.charAt(i)) {
				case '9': {
					if (myText.getText().charAt(i) < '0'
							|| myText.getText().charAt(i) > '9') {
						valide = false;
						// Setting i to the text length ends the loop at the first failure.
						i = myText.getText().length();
					}
					break;
				}
				case 'A': {
					char currentChar = String.valueOf(myText.getText().charAt(i)).toLowerCase().charAt(0);
					if (currentChar < 'a'
							|| currentChar > 'z') {
						valide = false;
						i = myText.getText().length();
					}
					break;
				}
				// A '!' slot fails only if it holds a literal character of the mask.
				case '!': {
					if (listCharMask.contains(String.valueOf(myText.getText()
							.charAt(i)))) {
						valide = false;
						i = myText.getText().length();
					}
					break;
				}
				default:
					break;
			}
		}
		if (valide) {
			 valide = isDataValid();
		}
		if (valide) {
				textValue = myText.getText();
				validationStatus = 1;
		} else {
			textValue = "";
			validationStatus = 2;
		}
		return valide;
	}

	public String getMask() {
		return mask;
	}

	/**
	 * Replaces the mask and rebuilds both literal lists; the shown text is left as is. Any
	 * character other than '!', '#', 'A' and '9' counts as a literal: for "(999) 999" the literals
	 * are "(", ")" and " " at positions 0, 4 and 5.
	 */
	public void setMask(String mask) {
		this.mask = mask;
		listCharMask = new ArrayList<String>();
		listPositionMask = new ArrayList<String>();
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) != '!' && mask.charAt(i) != '#'
					&& mask.charAt(i) != 'A' && mask.charAt(i) != '9') {
				if (!listCharMask.contains(String.valueOf(mask.charAt(i)))) {
					listCharMask.add(String.valueOf(mask.charAt(i)));
				}
				listPositionMask.add(String.valueOf(i));
			}
		}
	}

	// peut être surchargé dans les classes dérivées
	protected boolean isDataValid() {
		return true;
	}

	/**
	 * Both arrow-key traversals are cancelled through doit = false; reassigning
	 * TRAVERSE_ARROW_NEXT leaves detail unchanged.
	 */
	public void addMyTraverseListener() {
		myText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					event.doit = false;
				} else if (event.detail == SWT.TRAVERSE_ARROW_NEXT) {
					event.detail = SWT.TRAVERSE_ARROW_NEXT;
					event.doit = false;
				}
			}
		});
	}

	/**
	 * On key release, when the caret sits on a digit slot, '+' moves focus to the next control and
	 * '-' to the previous one. Verify refuses these keys at a digit slot, so here they only
	 * navigate.
	 */
	public void addMyKeyListener() {
		myText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
			}

			public void keyReleased(KeyEvent ke) {
				// The caret is clamped to the last mask index, since after a full entry it sits at
				// mask.length().
				int pos = myText.getSelection().x<mask.length()?myText.getSelection().x:mask.length()-1;
				if (mask.charAt(pos)=='9')
				{	
					if (ke.character == '+') {
						ke.doit = false;
						((Text) ke.getSource()).traverse(SWT.TRAVERSE_TAB_NEXT);
					} else if (ke.character == '-') {
						ke.doit = false;
						((Text) ke.getSource()).traverse(SWT.TRAVERSE_TAB_PREVIOUS);
					}
				}
			}
		});

	}

	/**
	 * Uppercases first, so removeAccent only meets the capital forms.
	 */
	private String deletePunctuation(String chaine) {
		return removeAccent(chaine.toUpperCase());
	}

	private static Pattern aPattern = Pattern.compile("[ÀÂ]");
	private static Pattern ePattern = Pattern.compile("[ÉÈÊË]");
	private static Pattern iPattern = Pattern.compile("[ÎÏ]");
	private static Pattern oPattern = Pattern.compile("[ÔÖ]");
	private static Pattern uPattern = Pattern.compile("[ÙÛ]");
	private static Pattern cPattern = Pattern.compile("[Ç]");
	private static Pattern aPatternl = Pattern.compile("[àâ]");
	private static Pattern ePatternl = Pattern.compile("[éèêë]");
	private static Pattern iPatternl = Pattern.compile("[îï]");
	private static Pattern oPatternl = Pattern.compile("[ôö]");
	private static Pattern uPatternl = Pattern.compile("[ùû]");
	private static Pattern cPatternl = Pattern.compile("[ç]");

	/**
	 * Maps the accented letters listed in the patterns to their base letters, keeping case, e.g.
	 * "Élève à Noël" becomes "Eleve a Noel"; other characters pass through.
	 */
	public static String removeAccent(String s) {
		s = aPattern.matcher(s).replaceAll("A");
		s = ePattern.matcher(s).replaceAll("E");
		s = iPattern.matcher(s).replaceAll("I");
		s = oPattern.matcher(s).replaceAll("O");
		s = uPattern.matcher(s).replaceAll("U");
		s = cPattern.matcher(s).replaceAll("C");
		s = aPatternl.matcher(s).replaceAll("a");
		s = ePatternl.matcher(s).replaceAll("e");
		s = iPatternl.matcher(s).replaceAll("i");
		s = oPatternl.matcher(s).replaceAll("o");
		s = uPatternl.matcher(s).replaceAll("u");
		s = cPatternl.matcher(s).replaceAll("c");
		return s;
	}

	/**
	 * Returns the field itself, so changes to the list reach the masking logic.
	 */
	protected final ArrayList<String> getListCharMask() {
		return listCharMask;
	}

	public final String getErrorValidationMsg() {
		return errorValidationMsg;
	}

	public final void setErrorValidationMsg(String errorValidation) {
		this.errorValidationMsg = errorValidation;
	}

	//------------------------------------------------
	// Class Listener
	//------------------------------------------------
	protected class TextChangeListener implements Listener {
		/**
		 * Remembers whether the last Verify carried fewer than two characters; the Modify that
		 * follows runs modifieEvent only in that case.
		 */
		private boolean isSingleChar = true;

		public void handleEvent(Event event) {
			// Events raised by this class's own writes are ignored.
			if (fromMe) {
				return;
			}
			if (event.type == SWT.Verify) {
				// vérifie si c'est la copie d'un texte
				isSingleChar = event.text.length() < 2;
				MaskedText.this.verifieEvent(event);
			} else if (event.type == SWT.Modify) {
				if (isSingleChar) {
					modifieEvent();
				}
			} else if (event.type == SWT.FocusOut) {
				// Status 3 means focusOutEvent is still running, so a focus-out arriving during it
				// returns at once.
				if (validationStatus == 3) {
					return;
				}
				focusOutEvent();
				// The Text's parent is this control, so the background is cleared on focus out
				// unless this control is a DateText.
				if( !(myText.getParent() instanceof DateText )) {
					myText.setBackground(null);
				}
			} else if( event.type == SWT.FocusIn ) {
				// Focus in selects the whole text so the next key replaces it.
				myText.selectAll();
			}
		}
	}

	/**
	 * Accepts only lowercase a to z; callers lowercase the character first.
	 */
	protected boolean alphaKeyPressed(char eventchar) {
		boolean ret = true;
		if (eventchar < 'a' || eventchar > 'z') {
			ret = false;
		}
		return ret;
	}

	/**
	 * Accepts every character, so '#' slots take anything.
	 */
	protected boolean alphaNumKeyPressed(char eventchar) {
		boolean ret = true;
		return ret;

	}

	protected boolean numKeyPressed(char eventchar) {
		boolean ret = true;
		if (eventchar < '0' || eventchar > '9') {
			ret = false;
		}
		return ret;
	}

	/**
	 * Refuses only characters that are literals of the mask.
	 */
	protected boolean allKeyPressed(char eventchar) {
		boolean ret = true;
		if (listCharMask.contains(String.valueOf(eventchar))) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Checks a candidate text position by position: false if it is longer than the mask, slots go
	 * through the key tests above, and literal positions must hold exactly the mask character. A
	 * shorter text is checked only as far as it goes, so partial entries pass; with mask "99-99",
	 * "12-" passes and "123" fails.
	 */
	private boolean validThisTextWithMask( String text ) {
		boolean valid = true;
		if( text.length() > mask.length() ) {
			valid = false;
		}
		for( int i=0; i< text.length() && valid; i++ ) {
			switch ( mask.charAt(i) ) {
				case '!' : {
					valid = allKeyPressed( text.charAt(i) );
					break;
				}
				case '9' : {
					valid = numKeyPressed( text.charAt(i) );
					break;
				}
				case '#' : {
					valid = alphaNumKeyPressed( text.charAt(i) );
					break;
				}
				case 'A' : {
					valid = alphaKeyPressed( text.charAt(i) );
					break;
				}
				default: {
					valid = text.charAt(i) == mask.charAt(i);
				}
			}
		}
		return valid;
	}
	
	/**
	 * Inserts each literal of the mask at its position into text that has none, shifting the rest
	 * right; with mask "999-999", "123456" gives "123-456". The loop stops at the text's current
	 * end, so "123" stays "123".
	 */
	private String setMaskToThis( String text ) {
		StringBuffer newText = new StringBuffer(text);
		for(int i=0; i< mask.length() && i< newText.length(); i++) {
			switch ( mask.charAt(i) ) {
				case '!' : 
				case '9' :
				case '#' :
				case 'A' : {
					break;
				}
				default: {
					newText.insert(i, mask.charAt(i));
				}
			}
		}
		return newText.toString();
	}
	
	/**
	 * Same stripping as getBdText, applied to a given string.
	 */
	private String removeMaskCharTo( String text ) {
		Iterator<String> i = listCharMask.iterator();
		while (i.hasNext()) {
			String next = i.next();
			if (text.indexOf(next) != -1) {
				text = text.replace(next.charAt(0), '~');
				text = text.replaceAll("~", "");
			}
		}
		return text;
	}
	
	/**
	 * Handles each Verify on the non-Linux path. Character 0 marks inserted text such as a paste:
	 * the edit is done here and the widget's own edit is always cancelled. A keystroke is checked
	 * against the next slot and, if kept, myText is rewritten to its stripped form with the caret
	 * mapped into it, so the widget applies the key to stripped text and modifieEvent adds the
	 * literals back.
	 */
	protected void verifieEvent(Event event) {
		if( event.character == 0) {
			// Add Text
			int selectionBase = myText.getSelection().x;
			String newText = new StringBuffer(myText.getText()).replace(
					myText.getSelection().x, myText.getSelection().y,
					event.text).toString();
			// The result is tried as is first, then with literals stripped and reinserted, so
			// pasted text with or without literals can fit.
			if (validThisTextWithMask( newText.toLowerCase())) {
				fromMe = true;
				if (caseType == MaskedText.CASE_UPPER) {
					myText.setText(newText.toUpperCase());
				} else if (caseType == MaskedText.CASE_LOWER) {
					myText.setText(newText.toLowerCase());
				} else if (caseType == MaskedText.CASE_UPPER_NO_PUNCTUATION) {
					myText.setText(deletePunctuation(newText));
				} else if (caseType == MaskedText.CASE_NORMAL) {
					myText.setText(newText);
				}
				// The caret goes right after the inserted text.
				myText.setSelection(selectionBase + event.text.length());
				fromMe = false;
			} else {
				// E.g. mask "999-999", empty field, paste "123456": the raw text fails at index 3,
				// and reformatting gives "123-456", which fits.
				newText = removeMaskCharTo( newText );
				newText = setMaskToThis( newText );
				if (validThisTextWithMask( newText.toLowerCase())) {
					fromMe = true;
					// The caret goes after the reformatted text up to and including the insertion:
					// here "" + "123456" stripped and masked is "123-456", so the caret lands at
					// 7.
					String t = myText.getText().substring(0, myText.getSelection().x) + event.text;
					t = removeMaskCharTo(t);
					int selectionToPut = setMaskToThis(t).length(); 
					if (caseType == MaskedText.CASE_UPPER) {
						myText.setText(newText.toUpperCase());
					} else if (caseType == MaskedText.CASE_LOWER) {
						myText.setText(newText.toLowerCase());
					} else if (caseType == MaskedText.CASE_UPPER_NO_PUNCTUATION) {
						myText.setText(deletePunctuation(newText));
					} else if (caseType == MaskedText.CASE_NORMAL) {
						myText.setText(newText);
					}
					myText.setSelection(selectionToPut);
					fromMe = false;
				}
			}
			// If neither form fits, the pasted text is dropped.
			event.doit = false;
		} else {
			// Backspace with nothing selected moves the caret back one. With a selection, or for
			// Delete, the caret stays.
			if (event.character == SWT.BS) {
				if (myText.getSelection().x == myText.getSelection().y) {
					positionToAdd = -1;
				} else {
					positionToAdd = 0;
				}
			} else if (event.character == SWT.DEL) {
				positionToAdd = 0;
			} else if (myText.getText().length() == mask.length()
					&& myText.getSelection().x == myText.getSelection().y) {
				// A full field with no selection takes no more keys.
				event.doit = false;
			} else {
				// vérifier si la saisie correspond au masque
				for (int i = myText.getSelection().x; i < mask.length(); i++) {
					// The key is kept only if the first input slot at or after the caret accepts
					// it; literals in between are skipped. A refusal clears doit and nothing later
					// sets it back. Keys are lowercased, so 'A' slots take capitals.
					char eventchar = String.valueOf(event.character)
							.toLowerCase().charAt(0);
					switch (mask.charAt(i)) {
						case '!': {
							if (!allKeyPressed(eventchar)) {
								event.doit = false;
							} else {
								i = mask.length();
								positionToAdd = 1;
							}
							break;
						}
						case '#': {
							if (!alphaNumKeyPressed(eventchar)) {
								event.doit = false;
							} else {
								i = mask.length();
								positionToAdd = 1;
							}
							break;
						}
						case '9': {
							if (!numKeyPressed(eventchar)) {
								event.doit = false;
							} else {
								i = mask.length();
								positionToAdd = 1;
							}
							break;
						}
						case 'A': {
							if (!alphaKeyPressed(eventchar)) {
								event.doit = false;
							} else {
								i = mask.length();
								positionToAdd = 1;
							}
							break;
						}
						default:
							break;
					}
				}
			}
			// Switches myText to its stripped form with the caret and selection mapped into it
			// before the widget applies the key; e.g. mask "999-999", text "123-4", caret 4:
			// tempposition is 3 and the Text briefly shows "1234".
			if (event.doit) {
				oldposition = myText.getSelection().x;
				int oldpositionY = myText.getSelection().y;
				tempposition = oldposition - getNbBeforeChar(oldposition, false);
				fromMe = true;
				myText.setText(getBdText());
				fromMe = false;
				myText.setSelection(tempposition, oldpositionY
						- getNbBeforeChar(oldpositionY, false));
			}
		}
	}
	
	/**
	 * Runs after a kept keystroke: setBdText re-masks the edited stripped text under the case
	 * rule, then the caret is placed from the state verifieEvent left. Backspace with mask
	 * "999-999" on "123-4", caret 4: "124" stays "124" and the caret goes to 4 - 1 - 1 = 2. A
	 * typed '4' on "123", caret 3: masked "123-4", caret 3 + 1 + 1 = 5.
	 */
	protected void modifieEvent() {
		if (caseType == CASE_UPPER) {
			setBdText(myText.getText().toUpperCase());
		} else if (caseType == CASE_LOWER) {
			setBdText(myText.getText().toLowerCase());
		} else if (caseType == CASE_UPPER_NO_PUNCTUATION) {
			setBdText(deletePunctuation(myText.getText()));
		}  else if (caseType == CASE_NORMAL) {
			setBdText(myText.getText());
		}
		int nbMove = 0;
		if (positionToAdd == -1) {
			nbMove = nbMove - getNbBeforeChar(oldposition, true);
			myText.setSelection(oldposition + nbMove + positionToAdd);
		} else if (positionToAdd == 1) {
			nbMove = getNbBeforeChar(oldposition + positionToAdd, false);
			nbMove += getNbAfterChar(oldposition + positionToAdd);
			myText.setSelection(tempposition + nbMove + positionToAdd);
		} else {
			myText.setSelection(oldposition);
		}
		// When the field is full and the caret is at its end, focus moves on to the next control.
		if (myText.getText().trim().length() == mask.length()
				&& myText.getCaretPosition() == mask.length()) {
			myText.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}
	
	/**
	 * Validates on focus out under the flags in validationType and colours the text when bit 1 is
	 * set.
	 */
	protected void focusOutEvent() {
		// The first focus-out in a parent clears firstFocusOut on every MaskedText sibling, this
		// one included, and redraws the other controls.
		if (firstFocusOut) {
			firstFocusOut = false;
			for (Control c : getParent().getChildren()) {
				if (!c.isDisposed()) {
					if (c instanceof MaskedText) {
						((MaskedText) c).setFirstFocusOut(false);
					} else {
						c.redraw();
					}
				}
			}
		}
		if (validationType != VALID_NOT) {
			validationStatus = 3;
			// The flags are read as an 8-character binary string: index 7 is bit 1 (colour), index
			// 5 bit 4, index 4 bit 8. For 13 the string is "00001101".
			String binary = Integer.toString(validationType, 2);
			while (binary.length() < 8) {
				binary = "0" + binary;
			}
			boolean valide = false;
			// An empty field passes when bit 4 is set; a length other than the mask's fails when
			// bit 8 is set; only the remaining cases reach isValid, so textValue is updated only
			// there.
			if (myText.getText().length() == 0
					&& binary.charAt(5) == '1') {
				valide = true;
			} else if (binary.charAt(4) == '1'
					&& myText.getText().length() != mask.length()) {
				valide = false;
			} else {
				valide = isValid();
			}
			if (valide) {
				if (binary.charAt(7) == '1') {
					myText.setForeground( colorBlack );
				}
			} else {
				if (binary.charAt(7) == '1') {
					myText.setForeground( red );
				}
			}
			validationStatus = (valide ? 1 : 2);
		}
		// The caret returns to the start when focus leaves.
		myText.setSelection(0, 0);
	}

	/**
	 * Builds a string of one character repeated, e.g. ('9', 4) gives "9999"; a negative length
	 * throws from the StringBuffer constructor.
	 */
	public static String toLength(char theMaskChar, int lengthOfMask) {
		StringBuffer chaine = new StringBuffer(lengthOfMask);
		for (int i = 0; i < lengthOfMask; i++) {
			chaine = chaine.append(theMaskChar);
		}
		return chaine.toString();
	}

	public void setKeyField(boolean b) {
		this.keyField=b;
	}
	
	public boolean isKeyField(){
		return this.keyField;
	}
	
	public boolean isFromMe() {
		return fromMe;
	}

	/**
	 * Key, modify and verify listeners from callers go on the inner Text, where the events happen,
	 * next to the ones this class adds.
	 */
	@Override
	public void addKeyListener(KeyListener kl) {
		myText.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml) {
		myText.addModifyListener(ml);
	}
	
	public void setTextLimit(int limit ) {
		myText.setTextLimit(limit);
	}

	public void addVerifyListener(VerifyListener vl) {
		myText.addVerifyListener(vl);
	}
	
	/**
	 * Visibility is set on both widgets but read back from the Text.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		myText.setVisible(visible);
	}

	@Override
	public boolean getVisible() {
		return myText.getVisible();
	}

	/**
	 * For a field that acts on a right click's mouse-up: on GTK a Text with no menu of its own
	 * opens its Cut/Copy/Paste menu on the button-3 press and takes the pointer, so an empty menu,
	 * which GTK does not show, stands in its place.
	 */
	protected void keepRightClickFromGtk() {
		if (ON_LINUX) {
			myText.setMenu(new Menu(myText));
		}
	}
	
	/**
	 * The font goes only to the Text; the Canvas keeps its own.
	 */
	@Override
	public void setFont(Font font) {
		myText.setFont(font);
	}
	
	public boolean isFirstFocusOut() {
		return firstFocusOut;
	}

	public void setFirstFocusOut(boolean firstFocusOut) {
		this.firstFocusOut = firstFocusOut;
	}

	@Override
	public Text getMyText() {
		return myText;
	}
	
}
