package com.library.dialog;

import com.library.listener.OnAlertButtonClickListener;
import com.library.utilities.StringUtils;

/**
 * This class will contain the information about {@link DialogButton}.<br>
 * It contains the {@link DialogButton} text and the click listener.
 * 
 *
 */
public class DialogButton {
	
	/** The TEXT of the button */
	private String text;
	/** The interface action that will happen if the user clicks the button */
	private OnAlertButtonClickListener callback;
	
	/**
	 * Constructor. Will initialize the button's text and callback
	 * @param text
	 * @param callback
	 */
	public DialogButton(String text, OnAlertButtonClickListener callback) {
		// Null text and null callback are both accepted here; createAlert later fills in a default
		// text.
		this.text = text;
		this.callback = callback;
	}
	
	/** Will return the button's TEXT*/
	public String getText() {
		return text;
	}

	/**
	 * Will return the button interface action
	 * @return the callBack
	 */
	public OnAlertButtonClickListener getCallback() {
		return callback;
	}
	
	/**
	 * Will return true if this button has callBack, otherwise will return false
	 * @return
	 */
	public boolean hasCallback() {
		// Without a callback, createAlert adds no builder button at all for this button.
		return (callback != null);
	}
	
	/**
	 * Will return true if this button has TEXT, otherwise will return false
	 * @return
	 */
	public boolean hasText() {
		// Both null and empty text count as having no text.
		return !StringUtils.isStringNullOrEmpty(text);
	}

	/**
	 * Will set the button's TEXT
	 * @param text the text to set
	 */
	public void setText(String text) {
		// createAlert calls this to put in "OK" or "Cancel", so the caller's object is changed.
		this.text = text;
	}
}
