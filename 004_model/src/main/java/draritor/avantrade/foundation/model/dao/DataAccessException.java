/*
 * Database failure raised by the DAOs, carrying an int code with an optional message or cause. All
 * three constructors pass their arguments straight to DraritorException, which holds them, so code
 * and cause are read through the superclass.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.DraritorException;

/**
 * Thrown by the DAOs when the database access fails. It carries a ReturnCode code (mostly
 * ERROR_DATABASE_ACCESS) and, where there is one, the cause.
 */
public class DataAccessException extends DraritorException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(int code) {
		super(code);
	}

	public DataAccessException(int code, String message) {
		super(code, message);
	}

	public DataAccessException(int code, Throwable cause) {
		super(code, cause);
	}
}
