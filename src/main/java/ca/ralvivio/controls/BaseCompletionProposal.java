package ca.ralvivio.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * <p>Titre : BaseCompletionProposal </p>
 * <p>Description : Classe qui gère l'insertion de variable et de texte dans le document
 * </p>
 */
public abstract class BaseCompletionProposal implements ICompletionProposal {
	private StyledText styledText;
	protected List<IProposalListener> lstProposalListener = new ArrayList<IProposalListener>();
    /** Contient tous les textes de variables qui peuvent être insérées */
    public static final String[] VARIABLE_TEXT = {
        Messages.getString("BaseCompletionProposal.nom"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.datedenaissance"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.sexe"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.datedujour"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.patient.nodossier"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.titre"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.datederencontre"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.raisondeconsultation"), //$NON-NLS-1$
        Messages.getString("BaseCompletionProposal.rxactif"), //$NON-NLS-1$
    };
    
    /**
     * Variable №0
     * Nom du patient
     */
    public static final int VARIABLE_NAME = 0;
    /**
     * Variable №1
     * Date de naissance du patient
     */
    public static final int VARIABLE_BIRTH_DATE = 1;
    /**
     * Variable №2
     * Gender du patient
     */
    public static final int VARIABLE_GENDER = 2;
    /**
     * Variable №3
     * Date d'aujourd'hui
     */
    public static final int VARIABLE_CURRENT_DATE = 3;
    /**
     * Variable №4
     * No dossier du patient
     */
    public static final int VARIABLE_PATIENT_NO_DOSSIER = 4;
    /**
     * Variable №5
     * Titre du patient
     */
    public static final int VARIABLE_TITLE = 5;
    /**
     * Variable №6
     * La date de la rencontre
     */
    
    public static final int VARIABLE_ENCOUNTER_DATE = 6;
    /**
     * Variable №7
     * La raison de la consultation
     */
    public static final int VARIABLE_ENCOUNTER_REASON = 7;
    /**
     * Variable №8
     * Les Rx actifs
     */
    public static final int VARIABLE_ENCOUNTER_RX_SOMM = 8;
    /**
     * Permet d'insérer le texte dans le document
     * 
     * @param document le document dans lequel le texte va être inséré
     */
    public void apply(final IDocument document) {
     	// styledText must first be set through setStyledText or setViewer.
     	final int caretPosition = styledText.getCaretOffset();
    	final StringBuffer viewerText = new StringBuffer(styledText.getText());
    	// The partial word before the caret is removed first, back to the previous space or
    	// newline. The caret moves back one place per deleted character.
    	if ( caretPosition != 0 ) {
	    	if ( !(viewerText.charAt(caretPosition - 1) == ' ') &&
	    			 !(viewerText.charAt(caretPosition - 1) == '\n') ) {
				for (int j = caretPosition - 1; j >= 0 && 
						 viewerText.length() > 0 && !(viewerText.charAt(j) == ' ') &&
						 !(viewerText.charAt(j) == '\n'); j--) {
					viewerText.deleteCharAt(j);
					styledText.setCaretOffset(styledText.getCaretOffset() -
								1);
	    		} 
			} 
		}
    	final StringBuffer text = new StringBuffer(getWriteString());
    	String variableResult = ""; //$NON-NLS-1$
    	int position = 0;
	    // Variables are expanded in VARIABLE_TEXT order, and each listener receives the index,
	    // which matches the VARIABLE_* constants. Results from all listeners are joined for each
	    // occurrence.
	    for (int i = 0; i < VARIABLE_TEXT.length; i++) {
	    	position = text.indexOf(VARIABLE_TEXT[i]);
	    	while (position != -1) {
	    		for (int j = 0; j < lstProposalListener.size(); j++) {
	    			variableResult += lstProposalListener.get(j).variableDetected(i);
	    		}
	    		text.delete(position, position + VARIABLE_TEXT[i].length());
	    		text.insert(position, variableResult);
	    		position = text.indexOf(VARIABLE_TEXT[i]);
	    		variableResult = ""; //$NON-NLS-1$
	    	}
	    }

		// The text is inserted at the caret after deletion, not at the original caretPosition.
		final int insertPosition = styledText.getCaretOffset();
		styledText.setText(viewerText.insert(insertPosition, text.toString()).toString());
		// The caret goes right after the inserted text, clamped to the text length. For "ab cd ef"
		// with the caret at 5, "cd" is removed, "XYZ" goes in at 3, and the caret lands at 6.
		int cp = insertPosition + text.length();
		try {
			if(cp < 0){
				cp = 0;
			} else if (cp > styledText.getText().length()) {
				cp = styledText.getText().length();
			} 
			styledText.setCaretOffset(cp);
		} 
		catch (final Exception e) {
			// If the offset is rejected, the caret is retried one place to the left, or one place
			// to the right at 0.
			if(cp > 0) {
				cp--;
			} 
			else {
				cp++;
			} 
			styledText.setCaretOffset(cp);
		}
    }
    
    public Point getSelection(final IDocument document) {
        // Returning null leaves the selection as the insertion set it.
        return null;
    }
    
	/**
	 * Retourne un string qui contiendra l'additional proposal info
	 * 
	 * @return l'information supplémentaire reliée à la proposal
	 */
	public abstract String getAdditionalProposalInfo();
	
	/**
	 * Donne un nom à la proposal
	 * 
	 * @return le nom de la proposal
	 */
	public abstract String getDisplayString();
	
	/**
	 * Donne le texte a insérer dans le document
	 * 
	 * @return le texte qui aura été sélectionnée et qui va être inséré dans le document
	 */
	public abstract String getWriteString();
    
	public Image getImage() {
		return null;
	}
	
	public IContextInformation getContextInformation() {
		return null;
	}
	
	/**
	 * Ajoute un <code>IProposalListener</code> dans la liste de <code>IProposalListener</code>
	 * afin de savoir si une variable personnalisée est présente
	 * 
	 * @param listener le listener qui sera ajouté
	 */
	public void addProposalListener(final IProposalListener listener) {
		if (lstProposalListener == null) {
			lstProposalListener = new ArrayList<IProposalListener>();
		}
		// Null listeners are ignored.
		if (listener != null) {
			lstProposalListener.add(listener);
		}
	}
	
	public void setStyledText(final StyledText widget) {
		styledText = widget;
	}
	
	public void setViewer(final ISourceViewer viewer) {
		styledText = viewer.getTextWidget();
	}
    
}
