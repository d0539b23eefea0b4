package com.library.customException;

/**
 * This exception is used for specifying popup initialization errors
 * 
 *
 */
public class PopupInitException extends Exception {
	
	/** Standard constructor */
	public PopupInitException() {}
	
	/**
	 * Constructor that takes a string
	 * @param message
	 */
	public PopupInitException(String message) {
		// The message becomes the one returned by getMessage(); the no-argument constructor leaves
		// it null.
		super(message);
	}

}
