/*
 * One-method function that turns an A into an R.
 */
package ca.ralvivio.controls.ui;

/**
 * Fournit un R à partir d'un A.
 */
public interface ProviderAR<A, R> {
	public R get(A a);
}
