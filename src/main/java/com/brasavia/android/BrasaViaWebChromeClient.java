/*
 * Both handlers read their title, and the confirm its callback, from the BrasaVia instance. They
 * show a dialog that cannot be cancelled, clear those fields at once so they apply to one dialog
 * only, and return true so the web view shows no dialog of its own. The page's call stays blocked
 * until a button settles the JsResult.
 */
package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.maz.usasport.R;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Shows the JavaScript alert and confirm of the reader's web views as native dialogs, titled as
 * local://alert and local://confirm asked (BrasaVia.alertTitle, confirmTitle). A confirm's answer
 * also goes to the web app's function named in local://confirm (BrasaVia.confirmCallback).
 */
public class BrasaViaWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        BrasaVia nm = BrasaVia.getInstance();
        new AlertDialog.Builder(view.getContext())
                .setTitle(StringEscapeUtils.unescapeHtml(nm.alertTitle))
                .setMessage(StringEscapeUtils.unescapeHtml(message))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
        // Cleared while the dialog is still open, so a later alert without a new title gets an
        // empty one.
        nm.alertTitle = "";
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        BrasaVia nm = BrasaVia.getInstance();
        // Copied before the field is cleared below, so the buttons answer this confirm's callback.
        final String callback = nm.confirmCallback;
        // Unlike the alert, the title and message are shown as given, without HTML unescaping.
        new AlertDialog.Builder(view.getContext())
                .setTitle(nm.confirmTitle)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Settles the page's confirm() call; the callback then gets the same
                        // answer separately.
                        result.confirm();
                        answer(callback, true);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        answer(callback, false);
                    }
                })
                .setCancelable(false).create().show();
        nm.confirmTitle = "";
        nm.confirmCallback = "";
        return true;
    }

    private static void answer(String callback, boolean ok) {
        // An empty callback means none was asked for. Example: callback "onAnswer" and OK run
        // "onAnswer(true);".
        if (!callback.equals("")) {
            BrasaVia.executeJavascript(callback + "(" + ok + ");");
        }
    }
}
