/*
 * Returns the text that replaces one variable index found inside a proposal.
 */
package ca.ralvivio.controls;

/**
 * Fournit la valeur d'une variable (BaseCompletionProposal.VARIABLE_*) trouvée dans une proposition.
 */
public interface IProposalListener {
	public String variableDetected(int variable);
}
