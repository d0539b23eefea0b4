/*
 * Lets the search fragment ask its host to close it.
 */
package com.brasavia.android.module.searchmode;

public interface OnSearchCallback {
	public void onSearchClose();
}
