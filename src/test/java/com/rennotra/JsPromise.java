/*
 * Implements React Native's Promise so that a test can pass it to a native method and look at the
 * outcome. resolve stores the value, and every form of reject stores the throwable or the message.
 * Each of them counts down a one-shot latch, which await blocks on.
 */
package com.rennotra;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The JavaScript side of a native call: records how the promise settled. */
public class JsPromise implements Promise {
    /**
     * volatile, because a worker thread may settle the promise while the test thread reads it.
     */
    public volatile Object value;
    public volatile Object rejection;
    private final CountDownLatch settled = new CountDownLatch(1);

    @Override public void resolve(Object value) { this.value = value; settled.countDown(); }
    @Override public void reject(Throwable throwable) { rejection = throwable; settled.countDown(); }
    @Override public void reject(String code, String message) { rejection = message; settled.countDown(); }
    @Override public void reject(String message) { rejection = message; settled.countDown(); }

    /** For calls that settle on a worker thread. */
    public JsPromise await() throws InterruptedException {
        // Waits at most twenty seconds. A later settle finds the latch already at zero and only
        // overwrites the field.
        if (!settled.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the promise did not settle");
        }
        return this;
    }
}
