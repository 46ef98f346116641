package com.evvidor.common.exception;

/**
 * Thrown when no sql-service carries the name asked for.
 */
public class SQLNameNotMatchException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; SqlStatementBuilder throws it before any SQL is built or run.
	 */
	public SQLNameNotMatchException(String message) {
		super(message);
	}
}
