package ca.ralvivio.controls;

import ca.ralvivio.controls.form.FormButton;
import ca.ralvivio.controls.form.FormMaskedText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IEventConsumer;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class is a special control. It includes a masked text and a search
 * button, and offers content assist proposals for the typed value.
 * 
 */
public class AssistFormSearchText extends StyledText implements ITextViewer, IContentAssistProcessor, IData {

	// Text control
	private final FormMaskedText myText;

	// Search button control
	public FormButton myButton;

	protected RGB colorRgb = new RGB(0x80, 0x80, 0x80);
	Color theColor;
	static RGB baseColorRgb = new RGB(0x080, 0x080, 0x0080);
	protected static Color baseColor = new Color(Display.getDefault(), 0x080, 0x080, 0x0080);

	protected Composite compMain;

	protected ContentAssistant assistant;

	protected List<BaseCompletionProposal> lstProposal = new ArrayList<BaseCompletionProposal>();

	protected final Color whiteColor = new Color(Display.getDefault(), 255, 255, 255);
	protected final Color blueColor = new Color(Display.getDefault(), 0, 0, 255);
	protected List<ICompletionProposalHibernate> lstCompletionProposal;

	protected AssistFormSearchText assistText = null;

	/**
	 * Build's the complete field with the mask and the type of error to valid.
	 * 
	 * @param parent
	 *            A Composite as the parent of this control.
	 * @param formToolkit
	 *            A FormToolkit.
	 * @param mask
	 *            A String which is the mask.
	 * @param validType
	 *            An Int which indicate the type of error to set, see
	 *            MaskedText.
	 * @param caseType
	 *            An Int which indicate if the value taped in uppercase or in
	 *            lowercase, see MaskedText.
	 * @param style
	 *            On integer indicating which style to apply
	 */
	public AssistFormSearchText(Composite parent, FormToolkit formToolkit, String mask, int validType, int caseType,
			int style) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());

		myText = new FormMaskedText(this, formToolkit, mask, validType, caseType, style);
		assistText = this;

		compMain = formToolkit.createComposite(parent);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 4;
		compMain.setLayout(layout);

		// colorRgb is given the same RGB as the base colour, so the first paint keeps the colour
		// built on the next line.
		baseColorRgb = baseColor.getRGB();
		theColor = new Color(Display.getDefault(), baseColorRgb);
		myButton = new FormButton(this, "...", SWT.PUSH, formToolkit);
		formToolkit.adapt(this);

		colorRgb = baseColorRgb;
		// Only the colours created per instance are released here. The static base colour is
		// shared and stays alive. The composite added on the parent paints with theColor, so it
		// goes too.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				compMain.dispose();
				if (theColor != null && !theColor.isDisposed()) {
					theColor.dispose();
				}
				whiteColor.dispose();
				blueColor.dispose();
			}

		});

		// Adds a paintlistener to the current composite
		addPaintListener(new PaintListener() {

			// The border colour is rebuilt whenever colorRgb no longer matches it, and the
			// previous colour is disposed first so that only one is held at a time.
			public void paintControl(final PaintEvent e) {
				if (theColor == null || theColor.isDisposed() || !theColor.getRGB().equals(colorRgb)) {
					if (theColor != null && !theColor.isDisposed()) {
						theColor.dispose();
					}
					theColor = new Color(Display.getDefault(), colorRgb.red, colorRgb.green, colorRgb.blue);
				}
				e.gc.setForeground(theColor);
				e.gc.drawRectangle(0, 0, getSize().x - 1, getSize().y - 1);
			}

		});

		myText.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Tab forward is always allowed out of the masked text, even when its own handling
				// would keep focus.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = true;
				}
			}

		});

		compMain.addPaintListener(new PaintListener() {

			public void paintControl(final PaintEvent e) {
				// This uses the colour owned by the paint listener above, so this border follows
				// the same colour.
				e.gc.setForeground(theColor);
				e.gc.drawRectangle(0, 0, compMain.getSize().x - 1, compMain.getSize().y - 1);
			}

		});

		myText.addKeyListener(new KeyListener() {

			// Ctrl+Space opens the proposals and is cancelled so the space is not typed. The test
			// compares stateMask exactly, so any other modifier held with Ctrl lets the space
			// through. GTK sends no verify event for it, so the key press is used.
			public void keyPressed(KeyEvent e) {
				if (e.character == ' ' && e.stateMask == SWT.CTRL) {
					showPossibleCompletions();
					e.doit = false;
				}
			}

			public void keyReleased(KeyEvent e) {

			}

		});

		// The assistant takes its popup keys (arrows, Enter, Esc) through this widget's verify-key
		// listeners, which hear the inner text's key presses as a StyledText's would: a key they
		// take is not typed.
		myText.myText.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				Event verifyEvent = new Event();
				verifyEvent.character = e.character;
				verifyEvent.keyCode = e.keyCode;
				verifyEvent.stateMask = e.stateMask;
				verifyEvent.doit = e.doit;
				AssistFormSearchText.super.notifyListeners(ST.VerifyKey, verifyEvent);
				e.doit = verifyEvent.doit;
			}
		});

		myText.keepRightClickFromGtk();
		myText.myText.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {
				// A click with Ctrl held, or with mouse button 3, also opens the proposal list.
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL || e.button == 3) {
					showPossibleCompletions();
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

		});
		assistant = new ContentAssistant();
		// With auto insert, a lone matching proposal is applied directly without showing the list,
		// and the empty list still opens when nothing matches.
		assistant.enableAutoInsert(true);
		assistant.setContentAssistProcessor(this,
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContextInformationPopupBackground(whiteColor);
		assistant.setContextSelectorBackground(whiteColor);
		assistant.setProposalSelectorBackground(whiteColor);
		assistant.setProposalSelectorForeground(blueColor);
		// Auto activation is enabled, but no activation characters are returned below, so typing
		// alone never opens the list.
		assistant.enableAutoActivation(true);
		assistant.setShowEmptyList(true);
		assistant.setInformationControlCreator(new IInformationControlCreator() {

			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent);
			}

		});
		// The assistant is installed on this control, which acts as its own text viewer and
		// proposal processor.
		assistant.install(assistText);

		// All this further is to give to all the objects the better
		// position/dimensions in the window
		FormData data = new FormData();

		// Arranges the parent container and the child
		// This value will be the same for both MAC and Windows
		data.right = new FormAttachment(100);
		if (ControlsPlugin.ON_MAC) {
			// On MAC, this object was not properly display (incomplete size),
			// so we set the
			// height to a fixed value in order to display properly.
			data.top = new FormAttachment(0, -3);
			data.bottom = new FormAttachment(100, 8);
			data.height = 22;
		} else {
			// Off the Mac, the button takes its top and bottom from the text, so both stay the
			// same height.
			data.top = new FormAttachment(myText, 0, SWT.TOP);
			data.bottom = new FormAttachment(myText, 0, SWT.BOTTOM);
		}

		// Fixes a static value for the width
		data.width = 30;
		myButton.setLayoutData(data);

		// Finishes by arrange the position and size of the text control.
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(myButton);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		myText.setLayoutData(data);

		// Only the text is in the tab order, so Tab never stops on the button.
		setTabList(new Control[] { myText });
	}

	/**
	 * This method is good to manage the size of the composite that can contains
	 * the validation objet which the value of the text object does not provide
	 * enough space to display it onto the window interface.
	 * 
	 * @param wHint
	 *            Indicate the the width.
	 * @param hHint
	 *            An int which indicate the height.
	 * @param changed
	 *            A Boolean which is true if something changed.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// Without a height hint, the height follows the masked text, while the width still comes
		// from this control.
		if (hHint == SWT.DEFAULT) {
			size.y = myText.computeSize(wHint, hHint, changed).y;
		}
		return size;
	}

	/**
	 * Gets the Text control.
	 * 
	 * @return A Text control.
	 */
	public Text getTextControl() {
		return myText.isDisposed() ? null : myText.myText;
	}

	/**
	 * Sets the text to the text control
	 * 
	 * @param text
	 *            A String to set to the text control
	 */
	@Override
	public void setText(String text) {
		if (!myText.isDisposed()) {
			myText.setText(text);
		}
	}

	/**
	 * Gets the text from the text control.
	 * 
	 * @return A String, the text of the MaskedText control
	 */
	@Override
	public String getText() {
		// A disposed text reads as an empty string rather than failing.
		return myText.isDisposed() ? "" : myText.getText();
	}

	/**
	 * Build's the search field with a complete mask, a valid type and a case
	 * type
	 * 
	 * @param parent
	 *            A Composite which is the parent of this control.
	 * @param formToolkit
	 *            A FormToolkit control.
	 * @param mask
	 *            A String, which is the Mask.
	 * @param validType
	 *            An int which inficates the type of error.
	 * @param caseType
	 *            An int which inficates the case.
	 */
	public AssistFormSearchText(Composite parent, FormToolkit formToolkit, String mask, int validType, int caseType) {
		this(parent, formToolkit, mask, validType, caseType, SWT.NONE);
	}

	/**
	 * Build's the search field with only a mask, a type error would be set by
	 * default.
	 * 
	 * @param parent
	 *            A Composite which is the parent of this control.
	 * @param formToolkit
	 *            A FormToolkit control.
	 * @param mask
	 *            A String which is the mask.
	 */
	public AssistFormSearchText(Composite parent, FormToolkit formToolkit, String mask) {
		this(parent, formToolkit, mask, MaskedText.VALID_WITH_COLOR, MaskedText.CASE_NORMAL, SWT.NONE);
	}

	/**
	 * Enables or disables the control, its button and its text control.
	 * 
	 * @param value
	 *            A Boolean. If true, the control is enable. If False, it is
	 *            disable.
	 */
	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		if (!myButton.isDisposed()) {
			myButton.setEnabled(value);
		}
		if (!myText.isDisposed()) {
			myText.setEnabled(value);
		}
	}

	/**
	 * Build's the search field with a given mask and a default type of error
	 * 
	 * @param parent
	 *            A Composite which is the parent of this control.
	 * @param formToolkit
	 *            A FormToolkit control.
	 * @param mask
	 *            A String which is the mask.
	 */
	public AssistFormSearchText(Composite parent, FormToolkit formToolkit, String mask, int style) {
		this(parent, formToolkit, mask, MaskedText.VALID_WITH_COLOR, MaskedText.CASE_NORMAL, style);
	}

	/**
	 * Sets focus to the control ( in our case, the text control).
	 */
	@Override
	public boolean setFocus() {
		// Returns the boolean set by the mask control, in this case, myText is
		// the masked control
		return myText.isDisposed() ? false : myText.setFocus();
	}

	/**
	 * Sets the base color RGB
	 * 
	 * @param clValueBackground
	 *            A Color whose RGB becomes the base color
	 */
	public static void setColorAtIntro(Color clValueBackground) {
		// The constructor takes its border colour from baseColor, so both are replaced here.
		baseColor = clValueBackground;
		baseColorRgb = clValueBackground.getRGB();
	}

	/**
	 * Adds a key listener to the control (here it is the text control)
	 * 
	 * @param kl
	 *            A KeyListener
	 */
	@Override
	public void addKeyListener(KeyListener kl) {
		if (!myText.isDisposed()) {
			myText.addKeyListener(kl);
		}
	}

	/**
	 * Adds a ModifyListener to the control (here, it is the text control)
	 * 
	 * @param ml
	 *            A ModifyListener
	 */
	@Override
	public void addModifyListener(ModifyListener ml) {
		if (!myText.isDisposed()) {
			myText.addModifyListener(ml);
		}
	}

	/**
	 * Adds a Verify listener to the control(in our case, it is to the text
	 * control)
	 * 
	 * @param vl
	 *            A VerifyListener
	 */
	public void addVerifyListener(VerifyListener vl) {
		if (!myText.isDisposed()) {
			myText.addVerifyListener(vl);
		}
	}

	/**
	 * Adds a SelectionListener to the control (here, it is the button control).
	 * 
	 * @param sl
	 *            A SelectionListener
	 */
	public void addSelectionListener(SelectionListener sl) {
		if (!myText.isDisposed()) {
			myButton.addSelectionListener(sl);
		}
	}

	/**
	 * Adds FocusListener to the control (here, it is the text control)
	 * 
	 * @param fl
	 *            A FocusListener
	 */
	@Override
	public void addFocusListener(FocusListener fl) {
		if (!myText.isDisposed()) {
			myText.addFocusListener(fl);
		}
	}

	/**
	 * Set an echo char to the text control
	 * 
	 * @param c
	 *            A char.
	 */
	public void setEchoChar(char c) {
		if (!myText.isDisposed()) {
			myText.setEchoChar(c);
		}
	}

	/**
	 * Sets a limit to the text. Here, limit in quantity of information taped
	 * 
	 * @param limit
	 *            An int indicate the limit to apply.
	 */
	public void setTextLimit(int limit) {
		if (!myText.isDisposed()) {
			myText.setTextLimit(limit);
		}
	}

	/**
	 * Notifies a listener with the specified event parameter.
	 * 
	 * @param eventType
	 *            An int indicate the type of event.
	 * @param event
	 *            An Event chosen by the user
	 */
	@Override
	public void notifyListeners(int eventType, Event event) {
		// Every event sent to this control is forwarded to the text instead, so listeners placed
		// on this control do not receive it through this call.
		if (!myText.isDisposed()) {
			myText.notifyListeners(eventType, event);
		}
	}

	/**
	 * Sets the visibility of the composite object and of its text control.
	 * 
	 * @param visible
	 *            A Boolean which is true if the object is visible
	 */
	@Override
	public void setVisible(final boolean visible) {

		super.setVisible(visible);
		if (!myText.isDisposed()) {
			myText.setVisible(visible);
		}
	}

	/**
	 * Gets the visibility of the control
	 * 
	 * @return A Boolean, true if the control is visible
	 */
	@Override
	public boolean getVisible() {
		// Visibility is read from the text, so a disposed text reports false.
		return myText.isDisposed() ? false : myText.getVisible();
	}

	/**
	 * Gets an Object which is the data to retrieve. (In our case, the data of
	 * the text control)
	 * 
	 * @return myText.getData();
	 */
	public Object getData() {
		// myText is still null if this runs during the StyledText constructor, before the field is
		// assigned, hence the extra null test.
		return myText != null && !myText.isDisposed() ? myText.getData() : null;
	}

	/**
	 * Sets data to an Object. (In our case, on the text control)
	 * 
	 * @param obj
	 *            An Object which is the data to set.
	 */
	public void setData(Object obj) {
		// Data set before the text exists, or after it is disposed, is dropped.
		if (myText != null && !myText.isDisposed()) {
			myText.setData(obj);
		}
	}

	/**
	 * Gets the data stored under the key. (In our case, on the text control)
	 * 
	 * @param key
	 *            A String which is the key.
	 */
	@Override
	public Object getData(String key) {
		return myText != null && !myText.isDisposed() ? myText.getData(key) : null;
	}

	/**
	 * Sets data to a string. (In our case, on the text control)
	 * 
	 * @param key
	 * @param obj
	 */
	@Override
	public void setData(String key, Object obj) {
		if (myText != null && !myText.isDisposed()) {
			myText.setData(key, obj);
		}
	}

	/**
	 * Gets if the concerned text control is effectively on the FormSearchText
	 * 
	 * @return A Boolean which indicate is the concerned text is on the good
	 *         text or not
	 */
	public boolean getFromMe() {
		return myText.isDisposed() ? false : myText.fromMe;
	}
	
	/**
	 * Return the position of the text selection 
	 * @return
	 */
	public Point getSelection() {
		return myText.isDisposed() ? null : myText.getSelection();
	}
	
	public void setSelection(int start, int end) {
		if (!myText.isDisposed()) {
			myText.setSelection(start, end);
		}
	}
	
	public int getCaretPosition() {
		// A disposed text reports caret position 0.
		return myText.isDisposed() ? 0 : myText.getCaretPosition();
	}

	public void showPossibleCompletions() {

		assistant.showPossibleCompletions();
	}

	public void addCompletionProposal(BaseCompletionProposal proposal) {

		proposal.setStyledText(assistText);
		lstProposal.add(proposal);
	}

	/**
	 * Each entry must supply at least two strings: index 0 is shown in the list and index 1 is
	 * written. The new proposals are appended to those already present, while the stored list used
	 * by the choice dialog is replaced. A null list changes nothing.
	 */
	public void addCompletionProposals(List<ICompletionProposalHibernate> lstCompletionProposal) {
		if (lstCompletionProposal != null) {
			this.lstCompletionProposal = lstCompletionProposal;
			ICompletionProposalHibernate completionProposal = null;
			for (int i = 0; i < lstCompletionProposal.size(); i++) {
				completionProposal = lstCompletionProposal.get(i);
				final String displayString = completionProposal.getCompletionProposalStrings()[0];
				final String writeString = completionProposal.getCompletionProposalStrings()[1];
				addCompletionProposal(displayString, writeString);
			}
		}
	}

	public void addCompletionProposal(final String displayString, final String writeString) {

		addCompletionProposal(new BaseCompletionProposal() {

			@Override
			public String getAdditionalProposalInfo() {

				return writeString;
			}

			@Override
			public String getDisplayString() {

				return displayString;
			}

			// This runs each time the proposal is applied. A write string containing "${" opens
			// the choice dialog every time; OK takes the dialog text, and any other
			// result writes an empty string.
			@Override
			public String getWriteString() {
				String newString = writeString;
				// Variables in the text are chosen by the user in a dialog
				if (writeString.indexOf("${") > -1) {
					AssistantCompletionChoice win = new AssistantCompletionChoice(AssistFormSearchText.this.assistText,
							AssistFormSearchText.this.getShell(), newString,
							AssistFormSearchText.this.lstCompletionProposal);
					int rep = win.open();
					if (rep == Window.OK) {
						newString = win.getTextToWrite();
					} else {
						newString = "";
					}
				}
				return newString;
			}

		});
	}

	/**
	 * Collects the run of characters before the caret back to the nearest space or newline, then
	 * keeps the proposals whose display string starts with it, ignoring case. For text "foo Ba"
	 * and offset 6 the prefix is "Ba", which matches a proposal shown as "bar". At offset 0, or
	 * right after a space or newline, the prefix is empty and every proposal is returned.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

		List<BaseCompletionProposal> proposals = new ArrayList<BaseCompletionProposal>();
		StringBuffer result = new StringBuffer();
		String text = viewer.getTextWidget().getText();
		// Collects the word being typed before the offset
		if (offset != 0 && !text.substring(offset - 1, offset).equals(" ") && text.charAt(offset - 1) != '\n') {
			for (int i = offset - 1; i >= 0;) {
				if (text.charAt(i) != ' ' && text.charAt(i) != '\n') {
					result.insert(0, text.charAt(i));
					i--;
				} else {
					break;
				}
			}
		}

		// Proposals keep the order in which they were added, and an empty result is still returned
		// as an empty array.
		for (int i = 0; i < lstProposal.size(); i++) {
			if (lstProposal.get(i).getDisplayString().toLowerCase().startsWith(result.toString().toLowerCase())) {
				proposals.add(lstProposal.get(i));
			}
		}
		ICompletionProposal[] proposalResult = new ICompletionProposal[proposals.size()];
		for (int i = 0; i < proposals.size(); i++) {
			proposalResult[i] = proposals.get(i);
		}
		return proposalResult;
	}

	public void activatePlugins() {

	}

	public void addTextInputListener(ITextInputListener listener) {

	}

	public void addTextListener(ITextListener listener) {

	}

	public void addViewportListener(IViewportListener listener) {

	}

	public void changeTextPresentation(TextPresentation presentation, boolean controlVisible) {

	}

	public int getBottomIndex() {

		return 0;
	}

	public int getBottomIndexEndOffset() {

		return 0;
	}

	public IRegion getVisibleRegion() {

		return null;
	}

	public void invalidateTextPresentation() {

	}

	public void setTopIndex(int index) {

	}

	public void resetPlugins() {

	}

	public void resetVisibleRegion() {

	}

	public void revealRange(int start, int length) {

	}

	public void setDocument(IDocument document) {

	}

	public void setDocument(IDocument document, int modelStart, int modelLength) {

	}

	public void setEditable(boolean editable) {

	}

	public void setTextColor(Color color) {

	}

	public void setTextColor(Color color, int start, int length, boolean controlVisible) {

	}

	public void setVisibleRegion(int start, int length) {

	}

	/**
	 * Only the display proposals are cleared. The list kept for the choice dialog stays as it was.
	 */
	public void clearCompletionProposalList() {
		lstProposal.clear();
	}

	/**
	 * Only proposals already added receive the listener, so proposals added later must be given it
	 * again.
	 */
	public void addProposalListener(IProposalListener listener) {
		for (int i = 0; i < lstProposal.size(); i++) {
			lstProposal.get(i).addProposalListener(listener);
		}
	}

	public void removeViewportListener(IViewportListener listener) {
	}

	public char[] getCompletionProposalAutoActivationCharacters() {

		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {

		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {

		return null;
	}

	public String getErrorMessage() {

		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {

		return null;
	}

	public void setAutoIndentStrategy(IAutoIndentStrategy strategy, String contentType) {
	}

	public void setDefaultPrefixes(String[] prefixes, String contentType) {
	}

	public void setEventConsumer(IEventConsumer consumer) {
	}

	public void setIndentPrefixes(String[] prefixes, String contentType) {
	}

	public void setSelectedRange(int offset, int length) {
	}

	public void setUndoManager(IUndoManager manager) {
	}

	public void setTextDoubleClickStrategy(ITextDoubleClickStrategy strategy, String contentType) {
	}

	public void setTextHover(ITextHover hover, String contentType) {
	}

	public IFindReplaceTarget getFindReplaceTarget() {
		return null;
	}

	public Point getSelectedRange() {
		// The selected range is read from the masked text and is not checked for disposal.
		return myText.getSelection();
	}

	/**
	 * The assistant only listens to it to close its popup; the field offers no selection.
	 */
	public ISelectionProvider getSelectionProvider() {
		return new ISelectionProvider() {
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public ISelection getSelection() {
				return null;
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public void setSelection(ISelection selection) {
			}
		};
	}

	public ITextOperationTarget getTextOperationTarget() {

		return null;
	}

	/**
	 * This control stands for the text widget; its text and caret are the masked field's.
	 */
	@Override
	public StyledText getTextWidget() {
		return this;
	}

	@Override
	public int getCaretOffset() {
		return getCaretPosition();
	}

	@Override
	public void setCaretOffset(int offset) {
		setSelection(offset, offset);
	}

	/**
	 * The proposals open under the field's caret.
	 */
	@Override
	public Point getLocationAtOffset(int offset) {
		return getDisplay().map(myText.myText, this, myText.myText.getCaretLocation());
	}

	@Override
	public int getLineHeight(int offset) {
		return myText.myText.getLineHeight();
	}

	public int getTopIndex() {

		return 0;
	}

	public int getTopIndexStartOffset() {

		return 0;
	}

	public int getTopInset() {

		return 0;
	}

	public IDocument getDocument() {
		// A new document is built from the current text on each call, so edits to it do not reach
		// the control.
		return new Document(myText.getText());
	}

	public boolean isEditable() {

		return true;
	}

	public boolean overlapsWithVisibleRegion(int offset, int length) {

		return true;
	}

	public void removeTextInputListener(ITextInputListener listener) {

	}

	public void removeTextListener(ITextListener listener) {

	}

	private static final Pattern p = Pattern.compile("\\x5b['-+> éèàçêâîùa-zA-Z0-9]+\\x5d");

	/**
	 * Every bracketed run of at least one allowed character becomes a bold range that excludes
	 * both brackets. For "a [bc] d" the match spans 2 to 6, giving a range that starts at 3 with
	 * length 2.
	 */
	public static StyleRange[] getStyleRanges(String s) {
		Matcher m = p.matcher(s);
		List<StyleRange> l = new ArrayList<StyleRange>();
		// The colour is static and shared by all instances, and no dispose listener releases it,
		// so it is rebuilt here only when it is missing or disposed.
		if (baseColor == null || baseColor.isDisposed()) {
			baseColor = new Color(Display.getDefault(), baseColorRgb);
		}
		// Bolds the text between brackets, brackets excluded
		while (m.find()) {
			StyleRange sr = new StyleRange(m.start() + 1, m.end() - m.start() - 2, baseColor, null, SWT.BOLD);
			l.add(sr);
		}
		StyleRange sr[] = new StyleRange[l.size()];
		int i = 0;
		for (StyleRange styleRange : l) {
			sr[i] = styleRange;
			i++;
		}
		System.out.println("Après StyleRange...");
		return sr;
	}
}
