/*
 * AssistText puts a JFace SourceViewer inside a bordered SWT composite and serves as its own
 * content-assist processor. Proposals are added through the addCompletionProposal methods and
 * stored in lstProposal. Ctrl+Space, Ctrl+click or a button-3 click opens the ContentAssistant,
 * which calls computeCompletionProposals to keep the proposals whose display string starts with
 * the word before the caret. A write string containing "${" opens an AssistantCompletionChoice
 * dialog, which supplies the text to write. The static baseColor sets the border colour and the
 * bold ranges from getStyleRanges.
 */
package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Mini-langage text Control.
 */
public class AssistText extends Viewer implements IContentAssistProcessor, IData {

	/**
	 * Editing component; setInput and setText swap its document, while the StyledText widget and
	 * its listeners stay the same.
	 */
	protected SourceViewer viewer;
	
	protected Composite compMain;

	protected ContentAssistant assistant;

	/**
	 * Proposals in the order they were added; computeCompletionProposals filters them in this
	 * order, and each one is bound to viewer when it is added.
	 */
	protected List<BaseCompletionProposal> lstProposal = new ArrayList<BaseCompletionProposal>();	
	
	/**
	 * whiteColor and blueColor are created once per instance and disposed in the composite's
	 * dispose listener.
	 */
	protected final Color whiteColor = new Color(Display.getDefault(), 255, 255, 255);
	
	protected final Color blueColor = new Color(Display.getDefault(), 0, 0, 255);	

	/**
	 * Border colour for this instance, built from baseColor's RGB so that disposing it leaves the
	 * shared static baseColor alone.
	 */
	protected Color color;
	
	/**
	 * Set by each constructor; getStyleRanges uses it to rebuild baseColor when that colour is
	 * null or disposed.
	 */
	protected static RGB baseColorRgb;
	
	protected static Color baseColor = new Color(Display.getDefault(), 128, 128, 128);
	
	/**
	 * Full list kept so that any placeholder dialog opened from a proposal gets every choice, not
	 * only the filtered ones.
	 */
	protected List<ICompletionProposalHibernate> lstCompletionProposal;
	
	/**
	 * The Viewer input and selection methods are stubs; text goes in through setInput or setText
	 * and comes out through getText.
	 */
	@Override
	public Object getInput() {
		return null;
	}

	@Override
	public ISelection getSelection() {
		return null;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {

	}

	/**
	 * With no context information and no auto-activation characters, the popup opens only through
	 * the explicit showPossibleCompletions calls.
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Holds this instance so the anonymous proposals can pass it to the placeholder dialog.
	 */
	protected AssistText assistText = null;
	
	/**
	 * Constructeur.
	 * 
	 * @param parent : parent.
	 * @param toolkit : toolkit de création du panel, peut être null.
	 */
	public AssistText(Composite parent, FormToolkit toolkit) {
		// Assignation de cette instance à la variable locale.
		assistText = this;
		
		// Création du panel principal.
		if (toolkit != null) {
			compMain = toolkit.createComposite(parent);	
		} else {
			compMain = new Composite(parent, SWT.NONE);			
		}
		FormLayout layout = new FormLayout();
		// The 3 px and 4 px margins keep the text widget clear of the border drawn by the paint
		// listener.
		layout.marginHeight = 3;
		layout.marginWidth = 4;
		compMain.setLayout(layout);	
		
		baseColorRgb = baseColor.getRGB();
		color = new Color(Display.getDefault(), baseColorRgb);
		// Création du viewer.
		viewer = new SourceViewer(compMain, null, SWT.MULTI | SWT.WRAP);
		// Starts with an empty document so getText returns "" before any text is set.
		viewer.setDocument(new Document(""));
		viewer.getTextWidget().setDoubleClickEnabled(true);
		viewer.getTextWidget().addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// Tab and Shift+Tab are let through as focus traversal instead of being typed; the
				// selection first collapses to the caret.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					viewer.getTextWidget().setSelection(viewer.getTextWidget().getCaretOffset());
					e.doit = true;
				}
			}
		});

		compMain.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(color);
				// Sizes are reduced by 1 so the rectangle stays inside the control; a 200x30
				// composite gets its outline at x 0..199 and y 0..29.
				e.gc.drawRectangle(0, 0, compMain.getSize().x - 1, compMain.getSize().y - 1);					
			}
		});
		
		// Ajout d'un écouteur sur les touches du clavier.
		viewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {			
			@Override
			public void verifyKey(VerifyEvent e) {
				// Afficher les propositions si on appui sur ctrl-espace
				if ((e.character == ' ') && (e.stateMask == SWT.CTRL)) {
					assistant.showPossibleCompletions();
					e.doit = false;
				}
			}
		});
		viewer.getTextWidget().addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseUp(MouseEvent e) {
				// The bitmask test still accepts other modifiers held with Ctrl; button 3 opens
				// the popup with no modifier.
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL || e.button == 3) {
					assistant.showPossibleCompletions();
				}
			}
		});
		
		// Ajout d'un écouteur sur la fermeture du composite.
		compMain.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Suppression des objets graphiques
				whiteColor.dispose();
				blueColor.dispose();
				color.dispose();
			}
		});
		
		// Modification de la longeur du texte affich\u00e9e
		viewer.getTextWidget().addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				// StyledText reports -1 for no limit. With a limit of 10 and 12 characters, only
				// the first 10 are kept; that setText raises another modify event, which then
				// passes the check.
				final int textLimit = ((StyledText)e.widget).getTextLimit();
                if ((textLimit != -1) && (((StyledText)e.widget).getText().length()) > textLimit) {
                	((StyledText)e.widget).setText(((StyledText)e.widget).getText().substring(0,textLimit));                	
                }
			}
		});
		
		// Création de l'assistant.
		assistant = new ContentAssistant();
		// With auto-insert enabled, a single matching proposal is inserted without showing the
		// list.
		assistant.enableAutoInsert(true);
		// The Document created here has no partitioner, so all of its text is of the default
		// content type and goes to this processor.
		assistant.setContentAssistProcessor(this, IDocument.DEFAULT_CONTENT_TYPE);
		// Couleurs.
		// Couleur de fond des informations.
		assistant.setContextInformationPopupBackground(whiteColor);
		// Couleur de sélection de position.
		assistant.setContextSelectorBackground(whiteColor);
		// Couleur de fond des propositions.
		assistant.setProposalSelectorBackground(whiteColor);		
		// Couleur de premier plan des propositions.
		assistant.setProposalSelectorForeground(blueColor);
		// Création du contrôleur d'information.
		assistant.setInformationControlCreator(new IInformationControlCreator() {

			@Override
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent);
			}
		});
		// Initialisation de l'assistant.
		assistant.install(viewer);
		
		// Positionnement du composant dans son conteneur.
		FormData data=new FormData();
		// All four sides are attached to the composite edges, so the text fills it inside the
		// margins.
		data.top= new FormAttachment(0);
		data.bottom= new FormAttachment(100);
		data.left=new FormAttachment(0);
		data.right=new FormAttachment(100);
		viewer.getTextWidget().setLayoutData(data);
	}
	
	public void showPossibleCompletions() {
		assistant.showPossibleCompletions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IInputProvider#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// input must not be null, since toString() is called on it.
		viewer.setDocument(new Document(input.toString()));
	}
	
	public Control getControl() {
		return compMain;
	}
	
	public StyledText getStyledText() {
		return viewer.getTextWidget();
	}
	
	/**
     * Ajoute une proposition dans la liste des propositions.
     * @param proposal : proposition.
     */
    public void addCompletionProposal(final BaseCompletionProposal proposal) {
		// Binds the proposal to this viewer before storing it.
		proposal.setViewer(viewer);
        lstProposal.add(proposal);
    }
    
    public void addCompletionProposals(final List<ICompletionProposalHibernate> lstCompletionProposal) {
    	// A null list is ignored and keeps the previous one. Entries are appended without
    	// clearing, and each entry's string array needs a display string at index 0 and a write
    	// string at index 1.
    	if (lstCompletionProposal == null) {
    		return;
    	}
    	this.lstCompletionProposal = lstCompletionProposal;
    	ICompletionProposalHibernate completionProposal = null;
    	String displayString;
    	String writeString;
    	for (int i=0; i < lstCompletionProposal.size(); i++) {
    		completionProposal = lstCompletionProposal.get(i);
    		displayString = completionProposal.getCompletionProposalStrings()[0];
    		writeString = completionProposal.getCompletionProposalStrings()[1];
    		addCompletionProposal(displayString, writeString);
    	}
    }
    
    /**
     * Ajoute une proposition dans la liste des propositions.
     * @param displayString : chaîne affichée.
     * @param writeString : chaîne écrite.
     */
    public void addCompletionProposal(final String displayString, final String writeString) {
		// The write string serves both as the text to insert and as the hover information.
		addCompletionProposal(new BaseCompletionProposal() {

			@Override
			public String getAdditionalProposalInfo() {
				return writeString;
			}

			@Override
			public String getDisplayString() {
				return displayString;
			}

			@Override
			public String getWriteString() {
				String newString = writeString;
				// "${" marks a placeholder. The modal dialog returns the text to write on OK; any
				// other result gives "".
				if (writeString.indexOf("${") > -1) {
					AssistantCompletionChoice win = new AssistantCompletionChoice(assistText, viewer.getControl().getShell(), newString, lstCompletionProposal);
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
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals
	 * (org.eclipse.jface.text.ITextViewer, int)
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {		
		List<BaseCompletionProposal> proposals = new ArrayList<BaseCompletionProposal>();
		
		// Déterminer la chaîne complète avant le curseur du texte
		StringBuffer result = new StringBuffer();
		String text = viewer.getTextWidget().getText();
		// Partir de la dernière lettre écrite
		if (offset != 0 && !text.substring(offset - 1, offset).equals(" ")
						&& text.charAt(offset - 1) != '\n') {
			// Ajouter à la chaine les lettres précédentes sauf s'il s'agit du début du texte ou d'un espace
			for (int i = offset - 1; i >= 0 && text.charAt(i) != ' '
							&& text.charAt(i) != '\n'; i--) {
				result.insert(0, text.charAt(i));
			}
		}
		
		// Sélection des propositions en fonction de la chaîne
		for (int i = 0; i < lstProposal.size(); i++) {
			// La chaîne est elle de début d'une proposition ?
			if (lstProposal.get(i).getDisplayString().toLowerCase().startsWith(result.toString().toLowerCase())) {
				// Ajout dans la liste des propositions
				proposals.add(lstProposal.get(i));
			}
		}
		
		// Retourne la liste des propositions.
		ICompletionProposal[] proposalResult = new ICompletionProposal[proposals.size()];
		for (int i = 0; i < proposals.size(); i++) {
			proposalResult[i] = proposals.get(i);
		}
		
		return proposalResult;
	}
    
    /**
     * Vide la liste des propositions.
     */
    public void clearCompletionProposalList() {
    	// Only the filterable list is cleared; lstCompletionProposal keeps its last value.
    	lstProposal.clear();
    }
    
    /**
     * Ajoute un écouteur sur les propositions.
     * @param listener : écouteur.
     */
    public void addProposalListener(IProposalListener listener) {
    	// The listener goes only on the proposals present now; proposals added later do not get
    	// it.
    	for (int i = 0; i < lstProposal.size(); i++) {
    		lstProposal.get(i).addProposalListener(listener);
    	}
    }

	/**
	 * Change la couleur de démarrage.
	 * 
	 * @param clValueBackground
	 *            : couleur de démarrage.
	 */
	public static void setColorAtIntro(Color clValueBackground) {

		// Static, so it affects every instance. Constructors read it for their border colour, and
		// getStyleRanges uses it directly.
		baseColor = clValueBackground;		
	}

	/**
	 * \x5b and \x5d are '[' and ']'. The class allows the quote-to-plus range, '>', space, some
	 * accented letters, ASCII letters and digits.
	 */
	private final static Pattern bracketPattern = Pattern.compile("\\x5b['-+> éèàçêâîùa-zA-Z0-9]+\\x5d");
	
	/**
	 * Retourne les styles Range.
	 * @param text : texte.
	 * @return les styles range.
	 */
	public static StyleRange[] getStyleRanges(final String text) {
		// For "[Nom] x", the match runs from 0 to 5, so the range starts at 1 with length 3, which
		// makes only "Nom" bold.
		final Matcher matcher = bracketPattern.matcher(text);
		final List<StyleRange> ranges = new ArrayList<StyleRange>();
		// A null or disposed colour is rebuilt from baseColorRgb, which the constructor sets.
		if (baseColor == null || baseColor.isDisposed()) baseColor = new Color(Display.getDefault(), baseColorRgb);
		while (matcher.find()) {
			StyleRange range = new StyleRange(matcher.start() + 1, matcher.end() - matcher.start() - 2, baseColor, null, SWT.BOLD);
			ranges.add(range);
			
		}
		StyleRange[] styleRanges = new StyleRange[ranges.size()];
		int i = 0;
		for (Object element : ranges) {
			styleRanges[i] = (StyleRange)element;
			i++;
		}
		System.out.println("Après StyleRange...");
		return styleRanges;
	}
	
	public void setText(String note) {
		viewer.setDocument(new Document(note));
	}
	
	public String getText() {
		// A null document is read as an empty string.
		return viewer.getDocument() == null ? "" : viewer.getDocument().get();
	}
	
	public void addModifyListener(ModifyListener modif) {
		// The listener goes on the shared StyledText widget, so it stays in place when setText or
		// setInput replaces the document.
		getStyledText().addModifyListener(modif);
	}
}
