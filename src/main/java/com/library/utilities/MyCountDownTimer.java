/*
 * An empty CountDownTimer base: subclasses override only onTick or onFinish, and startTimer starts
 * it and hands the same object back.
 */
package com.library.utilities;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that does nothing on its own, so a caller overrides only what it needs, and
 * that can be started where it is created.
 */
public class MyCountDownTimer extends CountDownTimer {

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Returns this typed as MyCountDownTimer, so creating, starting and keeping a reference for
     * cancel() fit in one expression.
     */
    public MyCountDownTimer startTimer() {
        start();
        return this;
    }
}
