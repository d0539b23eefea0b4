/*
 * Describes one download: a remote URL, a local destination file and a zip flag stored as a
 * string. Setters chain by returning this, and setting the local file also creates its parent
 * directories.
 */
package com.brasavia.android.model;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileParams {

	private URL mRemoteUrl;
	private File mLocalFile;
	private String mIsZipFile;

	public DownloadFileParams(String remoteUrl, String localPath, String mIsZipFile) {
		// A malformed URL is printed and swallowed, leaving mRemoteUrl null. Because setRemoteUrl
		// runs first, the local file and the zip flag then stay unset as well.
		try {
			setRemoteUrl(remoteUrl);
			setLocalFile(localPath);
			setIsZipFile(mIsZipFile);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}


	public DownloadFileParams setRemoteUrl(String remoteUrl) throws MalformedURLException {
		mRemoteUrl = new URL(remoteUrl);
		return this;
	}

	public URL getRemoteUrl() {
		return mRemoteUrl;
	}

	public File getLocalFile() {
		return mLocalFile;
	}

	public DownloadFileParams setLocalFile(String mLocalFile) {
		this.mLocalFile = new File(mLocalFile);
		// The path must include a parent directory, because getParentFile returns null for a bare
		// file name. The result of mkdirs is not checked.
		this.mLocalFile.getParentFile().mkdirs();
		return this;
	}

	public boolean isZipFile() {
		// True only for the exact string "1". The flag must be non-null, because equals is called
		// on it.
		return getIsZipFile().equals("1");
	}

	public String getIsZipFile() {
		return mIsZipFile;
	}

	public void setIsZipFile(String isZipFile) {
		this.mIsZipFile = isZipFile;
	}

	@Override
	public String toString() {
		return "DownloadFileParams{" +
				"\nmRemoteUrl=" + mRemoteUrl +
				"\n, mLocalFile=" + mLocalFile +
				"\n, mIsZipFile='" + mIsZipFile + '\'' +
				'}';
	}
}
