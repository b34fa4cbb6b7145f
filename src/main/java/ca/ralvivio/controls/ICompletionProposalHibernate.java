package ca.ralvivio.controls;

/**
 * Proposition d'assistance conservée.
 */
public interface ICompletionProposalHibernate {
	/**
	 * @return [0] le texte affiché, [1] le texte à écrire
	 */
	public String[] getCompletionProposalStrings();
}
