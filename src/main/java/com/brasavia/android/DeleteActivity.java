/*
 * Does all its work in onCreate without setting a layout, so the user sees only the toast.
 */
package com.brasavia.android;

import android.os.Bundle;

import com.lorsavan.activity.BaseActivity;
import com.maz.usasport.R;

/**
 * Started by the option page's "clear storage" link: deletes every stored edition the way the
 * reader's own xc_deleteAllIssues does, tells the user and closes.
 */
public class DeleteActivity extends BaseActivity {

    /**
     * Returned by getTag for BaseActivity.
     */
    private static final String TAG = "DELETE_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the toast and finish, so the message follows the call's return.
        BrasaVia.getInstance().deleteAllIssues();
        displayToast(R.string.msg_operation_completed);
        finish();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
