package com.evvidor.common.exception;

/**
 * Thrown when a date string does not match the expected format.
 */
public class DateTimeFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so code that parses dates must catch or declare it.
	 */
	public DateTimeFormatException(String message) {
		super(message);
	}
}
