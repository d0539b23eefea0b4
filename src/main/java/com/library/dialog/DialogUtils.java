package com.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.library.listener.OnAlertButtonClickListener;
import com.library.utilities.StringUtils;

/** This class will handle the show alert dialog
 * 
 *
 */
public class DialogUtils {
	
	/** Simple way to create and show alert without buttons
	 * @param context - the context in which the alert will be shown
	 * @param title - the title of the dialog - can be null
	 * @param message - the message of the dialog - can be null
	 * @param listener - the {@link OnAlertButtonClickListener} <br>
	 			if this parameter is sent in the function, 
	 *			it will be called when the user cancels the alert 
	 * */
	public static void simpleAlert(Context context, String title, String message, final OnAlertButtonClickListener listener){
		// No buttons are passed, so cancelling is the only way to close the dialog and reach the
		// listener.
		Dialog dialog = createAlert(context, title, message, null, null);
		// A null dialog means nothing was shown; the listener is then never called.
		if(dialog != null){
			if(listener != null){
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onClickListener();
					}
				});
			}
			dialog.show();
		}
	}
	
	/** Simple way to create and show alert for one button
	 * @param context - the context in which the alert will be shown
	 * @param title - the title of the dialog - can be null
	 * @param message - the message of the dialog - can be null
	 * @param button - the button of the alert, can be null - 
	 			if it has no text, "OK" will be used
	 * */
	public static void simpleAlertOneButton(Context context, String title, String message, DialogButton button){
		// A button without a callback is not added, so the alert can end up with no buttons.
		Dialog dialog = createAlert(context, title, message, button, null);
		if(dialog != null){
			dialog.show();
		}
	}
	
	/**
	 * Will create the dialog with two buttons
	 * @param context - the context in which the alert will be shown
	 * @param title - the title of the dialog, can be null
	 * @param message - the message of the dialog, can be null
	 * @param buttonRight - right button in the Alert
	 * @param buttonLeft - left button in the Alert
	 */
	public static void simpleAlertTwoButton(Context context, String title, String message,
			DialogButton buttonRight, DialogButton buttonLeft) {
		Dialog dialog = createAlert(context, title, message, buttonRight, buttonLeft);
		
		if(dialog != null){
			dialog.show();
		}
	}
	
	/**
	 * Will create the dialog with two buttons and buttons
	 * @param context - the context in which the alert will be shown
	 * @param title - the title of the dialog, can be null
	 * @param message - the message of the dialog, can be null
	 * @param buttonRight - right button in the Alert
	 * @param buttonLeft - left button in the Alert
	 * @param buttons - the rest of the buttons in the Alert 
	 */
	public static void simpleAlertTwoButton(Context context, String title, String message,
			DialogButton buttonRight, DialogButton buttonLeft, DialogButton... buttons) {
		// The extra buttons all map to the one neutral slot, so only the last usable one stays.
		Dialog dialog = createAlert(context, title, message, buttonRight, buttonLeft, buttons);
		
		if(dialog != null){
			dialog.show();
		}
	}
	
	/**
	 * Will create the dialog according to the arguments sent in the parameters:
	 * @param context - the context in which the alert will be shown
	 * @param title - the title of the dialog, can be null
	 * @param message - the message of the dialog, can be null
	 * @param buttonRight - right (positive) button in the Alert, can be null
	 * @param buttonLeft - left (negative) button in the Alert, can be null
	 * @param buttons - the variable array of buttons, can be null
	 * @return - the created dialog
	 */
	private static Dialog createAlert(Context context, String title, String message,
			final DialogButton buttonRight, final DialogButton buttonLeft, final DialogButton... buttons) {
		
		// Dialogs need a live Activity; a non-Activity context, a finishing Activity, or both
		// title and message empty give null and no dialog.
		if(context == null || !(context instanceof Activity)
				|| ((Activity)context).isFinishing() 
				|| (StringUtils.isStringNullOrEmpty(title) && StringUtils.isStringNullOrEmpty(message))) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		//Will set the title to dialog
		if(!StringUtils.isStringNullOrEmpty(title)){
			builder.setTitle(title);
		}
		//Will set the message to dialog
		if(!StringUtils.isStringNullOrEmpty(message)){
			builder.setMessage(message);
		}
		
		//Set cancelable to true. We will set false if we have a callback for at least one button
		boolean isCancelable = true;
		
		//Check if we have "right button" 
		if(buttonRight != null){
			// The default text is written into the caller's button object and stays there after
			// this call.
			if(!buttonRight.hasText()) {
				buttonRight.setText("OK");
			}
			// A positive button with a callback makes the dialog not cancelable.
			isCancelable = !buttonRight.hasCallback();
			if(buttonRight.hasCallback()){
				builder.setPositiveButton(buttonRight.getText(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismiss runs before the callback, so a callback that opens a new dialog
						// is not shown under the old one.
						dialog.dismiss();
						buttonRight.getCallback().onClickListener();
					}
				});
			}
		}
		//Check if we have more buttons between the first two - "right button" and "left button"
		if(buttons != null && buttons.length > 0){
			for (final DialogButton item : buttons) {
				// Unlike the right and left buttons, a neutral button needs its own text; no
				// default is put in.
				if(item.hasCallback() && item.hasText()){
					// The builder has one neutral slot, so each later call replaces the earlier
					// one and the last qualifying item is shown.
					builder.setNeutralButton(item.getText(), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							item.getCallback().onClickListener();
						}
					});
					// Any neutral button with a callback makes the dialog not cancelable, whatever
					// came before.
					isCancelable = false;
				}
			}
		}
		
		//Check if we have "left button" 
		if(buttonLeft != null){
			if(!buttonLeft.hasText()) {
				buttonLeft.setText("Cancel");
			}
			// The dialog stays cancelable only if nothing so far had a callback and the left
			// button has none either.
			if(isCancelable && !buttonLeft.hasCallback()){
				isCancelable = true;
			}
			else {
				isCancelable = false;
			}
			if(buttonLeft.hasCallback()){
				builder.setNegativeButton(buttonLeft.getText(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						buttonLeft.getCallback().onClickListener();
					}
				});
			}
		}
		// When not cancelable, back and outside taps do nothing, so the user must take one of the
		// callbacks.
		builder.setCancelable(isCancelable);
		return builder.create();
	}
}
