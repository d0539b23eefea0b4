/*
 * Answers WebView certificate errors by turning the platform's primary SSL error code into a
 * localized message, logging it, and asking the user in a dialog whether to keep loading. The
 * overridden onReceivedSslError passes the call on to onReceivedSslErrorHandler with no callback.
 * Other code can call that method directly with a CallbackResult to learn which button was chosen.
 * The SslErrorHandler is answered only from the dialog buttons, so the page load waits until the
 * user taps one.
 */
package com.lorsavan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsavan.listener.CallbackResult;
import com.maz.usasport.R;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CUSTOM_WEB_CLIENT";
    /**
     * Used both to look up string resources and to build the dialog, so it has to be a context
     * that can show a dialog; any exception while building or showing it is caught and printed.
     */
    private Context context;

    public CustomWebViewClient (Context context) {
        this.context = context;
    }

    public void onReceivedSslErrorHandler (final SslErrorHandler handler, SslError error, final CallbackResult callback) {
        String message;
        int showDialog;

        // Every case, including the default for codes not listed, sets showDialog to 0, so errors
        // differ only in the message text shown and logged.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = context.getString(R.string.ssl_date_invalid);
                showDialog = 0;
                break;
            case SslError.SSL_EXPIRED:
                message = context.getString(R.string.ssl_expired);
                showDialog = 0;
                break;
            case SslError.SSL_IDMISMATCH:
                message = context.getString(R.string.ssl_id_mis_match);
                showDialog = 0;
                break;
            case SslError.SSL_INVALID:
                message = context.getString(R.string.ssl_invalid);
                showDialog = 0;
                break;
            case SslError.SSL_MAX_ERROR:
                message = context.getString(R.string.ssl_max_error);
                showDialog = 0;
                break;
            case SslError.SSL_NOTYETVALID:
                message = context.getString(R.string.ssl_not_yet_invalid);
                showDialog = 0;
                break;
            case SslError.SSL_UNTRUSTED:
                message = context.getString(R.string.ssl_untrusted);
                showDialog = 0;
                break;
            default:
                message = context.getString(R.string.ssl_error_unknown);
                showDialog = 0;
                break;
        }

        // Logs the numeric error code next to the chosen message, which helps when the default
        // unknown-error text was picked.
        Log.log(TAG, error.getPrimaryError() + " " + message);

        if (showDialog == 0) {
            try {
                // The specific reason is appended right after the generic ssl_error text with no
                // separator added here, and setCancelable(false) keeps back or outside taps from
                // closing the dialog without a choice.
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.warning))
                        .setMessage(context.getString(R.string.ssl_error) + message)
                        .setPositiveButton(context.getString(R.string.btn_proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // proceed() lets the WebView load despite the certificate error;
                                // handler and callback are each null-checked because a caller may
                                // pass either as null.
                                if (handler != null) {
                                    handler.proceed();
                                }
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        })
                        .setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (handler != null) {
                                    // cancel() stops the load, and the callback is told false so
                                    // the caller can react to the refusal.
                                    handler.cancel();
                                }
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create();

                alertDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.proceed();
        }
    }

    @Override
    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        // With a null callback, only the SslErrorHandler learns the user's decision.
        onReceivedSslErrorHandler(handler, error, null);
    }

}
