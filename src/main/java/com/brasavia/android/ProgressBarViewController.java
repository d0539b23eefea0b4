/*
 * Each public method only posts a message, and the handler on the main looper applies the messages
 * in order to the single ProgressBar. The split matters because methods called from JavaScript run
 * on a web-view thread, and views may be touched only on the UI thread.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.brasavia.android.util.MessageHandlerID;

/**
 * The reader's progress bar (web app download, issue download), for native code and, as the
 * JavaScript interface "IssueProgressBar", for the web app. Every call is posted to the UI thread.
 */
public class ProgressBarViewController {
    /**
     * Public, so other code can reach the bar directly, outside the message queue.
     */
    public final ProgressBar myProgressBarView;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandlerID.PBVC_SHOW_BAR:
                    myProgressBarView.setVisibility(View.VISIBLE);
                    break;
                case MessageHandlerID.PBVC_HIDE_BAR:
                    myProgressBarView.setVisibility(View.GONE);
                    break;
                case MessageHandlerID.PBVC_SET_PROGRESS:
                    myProgressBarView.setProgress(msg.arg1);
                    break;
                // The layout params must be margin params, or the cast below throws on the UI
                // thread.
                case MessageHandlerID.PBVC_SET_BOTTOM_MARGIN:
                    ((ViewGroup.MarginLayoutParams) myProgressBarView.getLayoutParams()).bottomMargin = msg.arg1;
                    // Changing the margin field alone does not lay the view out again.
                    myProgressBarView.requestLayout();
                    break;
            }
            // true marks every message as handled, including codes that match no case.
            return true;
        }
    });

    public ProgressBarViewController(ProgressBar progressBar, Drawable progressDrawable) {
        myProgressBarView = progressBar;
        // Runs on the calling thread, unlike every later change.
        myProgressBarView.setProgressDrawable(progressDrawable);
    }

    @JavascriptInterface
    public void showBar() {
        handler.sendEmptyMessage(MessageHandlerID.PBVC_SHOW_BAR);
    }

    @JavascriptInterface
    public void hideBar() {
        handler.sendEmptyMessage(MessageHandlerID.PBVC_HIDE_BAR);
    }

    /** progress from 0 to 100 */
    @JavascriptInterface
    public void setProgress(int progress) {
        // The value travels in arg1, and the ProgressBar clamps it to its range.
        handler.obtainMessage(MessageHandlerID.PBVC_SET_PROGRESS, progress, 0).sendToTarget();
    }

    @JavascriptInterface
    public void setBottomMargin(int margin) {
        handler.obtainMessage(MessageHandlerID.PBVC_SET_BOTTOM_MARGIN, margin, 0).sendToTarget();
    }
}
