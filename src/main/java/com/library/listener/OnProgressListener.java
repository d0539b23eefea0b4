/*
 * Callback interface that receives an integer progress value through its single method.
 */
package com.library.listener;

public interface OnProgressListener {
	void onProgressUpdate(int progress);
}
