package com.library.listener;

/**
 * This interface will contain the action for the callBack that will be sent in {@link DialogButton}
 * 
 *
 */
public interface OnAlertButtonClickListener {

	/**
	 * Will be called when the button will be clicked.
	 */
	abstract public void onClickListener();
}
