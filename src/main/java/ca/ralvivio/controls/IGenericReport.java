/*
 * Exposes only a name, the single thing this contract asks of a report.
 */
package ca.ralvivio.controls;

/**
 * Rapport imprimable du dialogue d'impression.
 */
public interface IGenericReport {
	public String getName();
}
