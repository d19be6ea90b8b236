package com.telvirix.activerecords;

/**
 * Checked error of every ORM call; it carries the message of the failure underneath.
 */
public class ActiveRecordException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActiveRecordException(String message) {
		super(message);
	}
}
