/*
 * Builds an SWT composite whose text area is the widget of a JFace TextViewer, and attaches a
 * content assistant that offers a fixed list of words, opened either after a typed '<' or by
 * Ctrl+Space. The constructor has to create the viewer and give it a document before the assistant
 * is installed on it. It also has to set the text before it applies the bold colored range. Nested
 * classes supply the completion list, a rule scanner that colors tagged spans and line comments,
 * and a source viewer configuration that feeds that scanner into a presentation reconciler.
 */
package ca.ralvivio.controls;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Composite that hosts one StyledText with content assist, plus a second TextViewer. The five
 * colors below belong to this instance and are released when it is disposed.
 */
public class StyledTextEx extends Composite
	{

	/**
	 * Owned by the first TextViewer; all styling, key handling and text reads go through this
	 * widget.
	 */
	final StyledText widgetStyledText;

	private final String tooltips = "Changer le texte du tooltip ici!!!";
	private final Color orange = new Color(Display.getDefault(), 255, 127, 0);
	private final Color red    = new Color(Display.getDefault(), 255,   0,   0);
	private final Color green  = new Color(Display.getDefault(),   0, 255,   0);
	private final Color blue   = new Color(Display.getDefault(),   0,   0, 255);
	private final Color lime   = new Color(Display.getDefault(), 127, 255, 127);

	private final ContentAssistant assistant;
	private final TextViewer viewer;

	public StyledTextEx(Composite parent, int style)
		{
		super(parent, style);
		// Released when this composite is disposed, also along with its parent shell.
		addDisposeListener(new DisposeListener()
			{
			public void widgetDisposed(DisposeEvent e)
				{
				orange.dispose();
				red.dispose();
				green.dispose();
				blue.dispose();
				lime.dispose();
				}
			});
		setLayout(new FillLayout());
		// The StyledText is the viewer's own, so the assistant installed on the viewer works on
		// its document.
		TextViewer tv = new TextViewer(this, SWT.BORDER);
		tv.setDocument(new Document());
		widgetStyledText = tv.getTextWidget();
		// This text is 37 characters long, which is what lets the style range set below fit inside
		// it.
		widgetStyledText.setText("This is the StyledTghfghfgext widget.");
		widgetStyledText.setLayout(new FormLayout());

		assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new MyCompletionProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// After '<' is typed, the proposal popup opens once 500 ms pass without another key.
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);

		assistant.install(tv);

		viewer = new TextViewer(this, SWT.BORDER);
		viewer.setInput(widgetStyledText);
		// Ctrl+Space opens the proposal list
		widgetStyledText.addVerifyKeyListener(new VerifyKeyListener()
			{
			public void verifyKey(VerifyEvent event)
				{
				// The mask must equal CTRL exactly, so Ctrl+Shift+Space does not match; clearing
				// doit keeps the space out of the text.
				if (event.stateMask == SWT.CTRL && event.character == ' ')
					{
					event.doit = false;
					openListViewer();
					}
				}
			});

		// Colors characters 12 through 21 red and bold, starting at the 'S' of the widget's text;
		// StyledText rejects a range that runs past the text.
		setTextColor(red, 12, 10, SWT.BOLD);

		widgetStyledText.setToolTipText(tooltips);
		}

	protected void openListViewer()
		{
		assistant.showPossibleCompletions();
		}

	/**
	 * Replaces whatever style covers the range with one run of the given color and font style;
	 * start plus length must stay within the current text.
	 */
	private void setTextColor(Color col, int start, int length, int style)
		{
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.fontStyle = style;
		styleRange.foreground = col;
		widgetStyledText.setStyleRange(styleRange);
		}

	/**
	 * Returns the same plain string as getText, with no style information.
	 */
	public String getFormatedText()
		{
		return widgetStyledText.getText();
		}

	public String getText()
		{
		return widgetStyledText.getText();
		}


	public class MyCompletionProcessor implements IContentAssistProcessor
		{
		protected String[] myProposals =
				{
				"myTag", "html", "form"
				};

		/**
		 * Ignores the text before the offset, so every call returns all three words. Each one is
		 * inserted at the caret with nothing replaced, and the cursor moves to its end. For
		 * example, choosing "html" at offset 5 inserts it there and leaves the cursor at 9.
		 */
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
			{
			ICompletionProposal[] result = new ICompletionProposal[myProposals.length];
			for (int i = 0; i < myProposals.length; i++)
				{
				result[i] = new CompletionProposal(myProposals[i], documentOffset, 0, myProposals[i].length());
				}
			return result;
			}

		/**
		 * Builds the same proposals as the viewer-based overload, for callers that have only an
		 * offset.
		 */
		public ICompletionProposal[] computeCompletionProposals(int documentOffset)
			{
			ICompletionProposal[] result = new ICompletionProposal[myProposals.length];
			for (int i = 0; i < myProposals.length; i++)
				{
				result[i] = new CompletionProposal(myProposals[i], documentOffset, 0, myProposals[i].length());
				}
			return result;
			}

		/**
		 * Typing '<' is the only character that starts auto activation.
		 */
		public char[] getCompletionProposalAutoActivationCharacters()
			{
			return new char[]
					{
						'<'
					};
			}

		/**
		 * The null returns here and below mean no context information, no validator and no error
		 * message.
		 */
		public char[] getContextInformationAutoActivationCharacters()
			{
			return null;
			}

		public IContextInformationValidator getContextInformationValidator()
			{
			return null;
			}

		public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
			{
			return null;
			}

		public String getErrorMessage()
			{
			return null;
			}

		}

	public class MyRuleScanner extends RuleBasedScanner
		{
		/**
		 * Both colors belong to this scanner and are released only through its dispose method.
		 */
		private final Color TAG_COLOR = new Color(Display.getDefault(), new RGB(200, 0, 0));
		private final Color COMMENT_COLOR = new Color(Display.getDefault(), new RGB(0, 200, 0));

		public MyRuleScanner()
			{
			IToken tagToken = new Token(new TextAttribute(TAG_COLOR));
			IToken commentToken = new Token(new TextAttribute(COMMENT_COLOR));
			IRule[] rules = new IRule[2];
			// A span from "<myTag" to "myTag>" is colored only when both ends are on the same
			// line; "//" colors everything to the end of its line.
			rules[0] = new SingleLineRule("<myTag", "myTag>", tagToken);
			rules[1] = new EndOfLineRule("//", commentToken);
			setRules(rules);
			}

		public void dispose()
			{
			// The isDisposed checks let dispose be called more than once without error.
			if (!TAG_COLOR.isDisposed())
				{
				TAG_COLOR.dispose();
				}
			if (!COMMENT_COLOR.isDisposed())
				{
				COMMENT_COLOR.dispose();
				}
			}

		}

	public class MySourceViewerConfig extends SourceViewerConfiguration
		{
		private MyRuleScanner scanner;
		private final Color DEFAULT_TAG_COLOR = new Color(Display.getDefault(), new RGB(0, 0, 200));

		/**
		 * Creates the scanner once and reuses it on later calls. Text that matches neither rule
		 * gets the default blue token.
		 */
		protected MyRuleScanner getTagScanner()
			{
			if (scanner == null)
				{
				scanner = new MyRuleScanner();
				scanner.setDefaultReturnToken(new Token(new TextAttribute(DEFAULT_TAG_COLOR)));
				}
			return scanner;
			}

		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
			{
			PresentationReconciler reconciler = new PresentationReconciler();
			// One DefaultDamagerRepairer serves as both damager and repairer, so the regions
			// marked as changed are recolored with the same scanner.
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getTagScanner());
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
			}

		/**
		 * Releases only the default color; the scanner's two colors are released by the scanner's
		 * own dispose.
		 */
		public void dispose()
			{
			if (!DEFAULT_TAG_COLOR.isDisposed())
				{
				DEFAULT_TAG_COLOR.dispose();
				}
			}
		}
	}
