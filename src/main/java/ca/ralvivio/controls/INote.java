/*
 * Exposes isPagine and the template head name of a note to its callers.
 */
package ca.ralvivio.controls;

/**
 * Note imprimable du dialogue d'impression.
 */
public interface INote {
	public boolean isPagine();

	public String getTemplateHeadName();
}
