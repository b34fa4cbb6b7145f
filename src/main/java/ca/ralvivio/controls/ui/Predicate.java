/*
 * Single test method over a T that returns true when the object matches.
 */
package ca.ralvivio.controls.ui;

/**
 * Condition sur un T.
 */
public interface Predicate<T> {
	public boolean evaluate(T object);
}
