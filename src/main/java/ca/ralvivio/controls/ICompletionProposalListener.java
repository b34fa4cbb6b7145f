/*
 * Callback interface that is handed a list of ICompletionProposalHibernate proposals.
 */
package ca.ralvivio.controls;

import java.util.List;

public interface ICompletionProposalListener
{
	public void proposalListChanged(List<ICompletionProposalHibernate> proposals);
}
