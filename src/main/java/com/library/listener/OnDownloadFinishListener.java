package com.library.listener;

/**
 * Listener used to handle the end of a download
 * @param boolean isSuccess: true if the download was successful
 * @param Object downloadedObject: in case of success, this object contains the returned object  
 */
public interface OnDownloadFinishListener {
	/**
	 * Called once a download ends; downloadedObject only carries a value on success.
	 */
	void onDownloadFinished(boolean isSuccess, Object downloadedObject);
}
