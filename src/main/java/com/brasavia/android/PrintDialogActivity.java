/*
 * The web view loads the file, and printing starts in onPageFinished, because the print adapter
 * renders what the web view has loaded. print wraps the web view's adapter in one that forwards
 * every call and adds finish() to onFinish, which ties the activity's life to the print job.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints the HTML file of the intent's data under the extra "title" through the system print
 * dialog, and closes when the print job is handed on or cancelled.
 */
public class PrintDialogActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");

        webView = new WebView(this);
        setContentView(webView);
        // Needed so file URLs can load.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                print(title);
            }
        });
        // The intent must carry data; a null getData() throws here.
        webView.loadUrl(getIntent().getData().toString());
    }

    private void print(String title) {
        // The title names both the print job and the document.
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(title);
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Null attributes let the print dialog start from its defaults.
        printManager.print(title, new PrintDocumentAdapter() {
            @Override
            public void onStart() {
                adapter.onStart();
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                adapter.onWrite(pages, destination, cancellationSignal, callback);
            }

            @Override
            public void onFinish() {
                // The print framework calls onFinish once it is done with the adapter, whether the
                // job printed or was cancelled.
                adapter.onFinish();
                finish();
            }
        }, null);
    }
}
