/*
 * Callback interface whose single no-argument method signals that something finished.
 */
package com.library.listener;

public interface HandleFinishListener {

	abstract public void onFinish();
}
