/*
 * Stand-in for the SWTXException of the outside ru.nlmk.swt library, which no registry serves.
 * Unchecked, as DateText throws it without declaring it.
 */
package ru.nlmk.swt;

public class SWTXException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SWTXException(String message) {
		super(message);
	}
}
