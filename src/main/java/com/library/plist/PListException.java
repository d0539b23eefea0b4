package com.library.plist;

/**
 * Checked exception thrown by this package.
 */
public class PListException extends Exception {
	
	/**
	 * trivial constructor
	 * @param message message of exception
	 */
	public PListException(String message) {
		// The message is the only detail carried; no cause is kept.
		super(message);
	}
}
