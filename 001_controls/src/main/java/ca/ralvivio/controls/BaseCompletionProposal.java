package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Base proposal. On apply it removes the word being typed before the caret and inserts
 * getWriteString(), with variable tokens filled in by the registered listeners.
 */
public abstract class BaseCompletionProposal implements ICompletionProposal {

    private SourceViewer viewer;

    protected List<AssistText.IProposalListener> lstProposalListener = new ArrayList<AssistText.IProposalListener>();

    /**
     * Order must match the VARIABLE_* indices; the index is what listeners receive in
     * variableDetected.
     */
    public static final String VARIABLE_TEXT[] = new String[] {
	    Messages.getString("BaseCompletionProposal.nom"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.datedenaissance"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.sexe"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.datedujour"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.patient.nodossier"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.titre"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.datederencontre"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.raisondeconsultation"), //$NON-NLS-1$
	    Messages.getString("BaseCompletionProposal.rxactif") //$NON-NLS-1$
    };

    public static final int VARIABLE_NAME = 0;
    public static final int VARIABLE_BIRTH_DATE = 1;
    public static final int VARIABLE_GENDER = 2;
    public static final int VARIABLE_CURRENT_DATE = 3;
    public static final int VARIABLE_PATIENT_NO_DOSSIER = 4;
    public static final int VARIABLE_TITLE = 5;
    public static final int VARIABLE_ENCOUNTER_DATE = 6;
    public static final int VARIABLE_ENCOUNTER_REASON = 7;
    public static final int VARIABLE_ENCOUNTER_RX_SOMM = 8;

    @Override
    public void apply(final IDocument document) {
	final int caretPosition = viewer.getTextWidget().getCaretOffset();
	final StringBuffer viewerText = new StringBuffer(viewer
		.getTextWidget().getText());

	// Remove the partially typed word in front of the caret
	if (caretPosition != 0
		&& viewerText.charAt(caretPosition - 1) != ' ' && viewerText
			.charAt(caretPosition - 1) != '\n') {
	    for (int j = caretPosition - 1; j >= 0; j--) {
		if (!(j >= 0 && viewerText.length() > 0)
			|| viewerText.charAt(j) == ' '
			|| viewerText.charAt(j) == '\n') {
		    break;
		}

		viewerText.deleteCharAt(j);
		viewer.getTextWidget().setCaretOffset(
			viewer.getTextWidget().getCaretOffset() - 1);
	    }
	}

	final StringBuffer text = new StringBuffer(getWriteString());

	// Replace each variable placeholder with the listeners' values
	String variableResult = "";
	int position = 0;
	for (int i = 0; i < VARIABLE_TEXT.length; i++) {
	    // Each occurrence becomes the concatenated results of all listeners; with no listeners the
	    // token is simply removed.
	    position = text.indexOf(VARIABLE_TEXT[i]);
	    if (position != -1) {

		while (position != -1) {
		    for (int j = 0; j < lstProposalListener.size(); j++) {
			variableResult += lstProposalListener.get(j)
				.variableDetected(i);
		    }

		    text.delete(position, position + VARIABLE_TEXT[i].length());
		    text.insert(position, variableResult);
		    position = text.indexOf(VARIABLE_TEXT[i]);
		    variableResult = "";
		}
	    }
	}

	// The whole widget text is replaced, with the insertion at the caret as moved by the word
	// deletion.
	viewer.getTextWidget().setText(
		viewerText
			.insert(viewer.getTextWidget().getCaretOffset(),
				text.toString()).toString());
	viewer.getTextWidget().setCaretOffset(
		caretPosition + text.length());
    }

    @Override
    public abstract String getAdditionalProposalInfo();

    @Override
    public abstract String getDisplayString();

    public abstract String getWriteString();

    @Override
    public Image getImage() {
	// No image is shown for the proposal.
	return null;
    }

    @Override
    public IContextInformation getContextInformation() {
	return null;
    }

    @Override
    public Point getSelection(final IDocument document) {
	// Null leaves the selection unchanged after apply.
	return null;
    }

    public void addProposalListener(final AssistText.IProposalListener listener) {

	// Recreated if null so a listener can always be added; null listeners are ignored.
	if (lstProposalListener == null) {
	    lstProposalListener = new ArrayList<AssistText.IProposalListener>();
	}
	if (listener != null) {
	    lstProposalListener.add(listener);
	}
    }

    public void setViewer(final SourceViewer viewer) {
	this.viewer = viewer;
    }
}
