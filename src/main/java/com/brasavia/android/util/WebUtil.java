/*
 * Downloads HTTP content to local files and reads URLs as text. saveUrl and saveImage open a
 * redirect-following connection and hand it to saveStreamContent. That method writes the body to a
 * temporary file in the moveTo folder, reports the byte count to the page through JavaScript, then
 * copies the temp file to its destination. saveImage also checks that a non-PDF download decodes
 * as a bitmap and retries up to three times; readUrl retries reading a URL into a string.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class WebUtil {
	
	final static private String newline = // System dependent new line character
	System.getProperty("line.separator");

	/**
	 * Downloads contents from a URL and saves it to a File.
	 * @throws IOException
	 *             if any error occurs
	 */
	public static boolean saveUrl(String fileName, String urlString, File moveTo) throws IOException {
		HttpURLConnection conn = null;
		try {
			// open connection
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.connect();
				// Returns saveStreamContent's result, false when its last attempt failed; any
				// exception, including runtime ones, is rethrown wrapped in IOException.
				return saveStreamContent(fileName,moveTo,conn);
			} 
			catch (Exception e) {
				throw new IOException(e);
			}
		}
		finally{
			if(conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Downloads an image from a URL and saves it as an image file.
	 */
	public static boolean saveImage(String imageUrl, String destinationFile, File moveTo) {

		// Success is judged by the saved file: the result of saveStreamContent is ignored, and a
		// non-PDF download counts only if it decodes to a bitmap with positive width and height. A
		// PDF ends the loop after one attempt without decoding.
		HttpURLConnection conn = null;
		boolean isOk;
		boolean isPdf = false;
		Bitmap bitmap;
	    int attemptCount = 3;
		do {
			bitmap = null;
			isOk = true;
			isPdf = false;

			try {
				Log.log("D", "saveImage imageUrl = " + imageUrl + " | imageFileName = " + destinationFile
						+ " | localStorage = " + moveTo);
				URL url = new URL(StringUtils.addProtocolDefault(imageUrl));
				conn = (HttpURLConnection) url.openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.connect();

				String mime = conn.getHeaderField("Content-type");
				// A header such as "application/pdf" contains "pdf", so the file is saved as
				// pagetext.pdf instead of text.gif, and the renamed path is kept for later
				// attempts.
				if ((mime != null) && mime.contains("pdf")) {
					isPdf = true;
					destinationFile = destinationFile.replace("text.gif", "pagetext.pdf");
				}

				saveStreamContent(destinationFile,moveTo,conn);

			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if ((!isPdf)) {
			    File f = new File(destinationFile);
			    if (f.exists()) {
			        bitmap = BitmapFactory.decodeFile(destinationFile, BitmapUtil.getHighResConfig());
			    }
			}
			
		} while ((--attemptCount >0) && (!isPdf) && ((bitmap == null) || (bitmap.getHeight() <=0) || (bitmap.getWidth() <=0) ));

		// When every attempt fails to decode, the file left by the last attempt is deleted and
		// false is returned.
		if ((!isPdf) && ((bitmap == null) || (bitmap.getHeight() <=0) || (bitmap.getWidth() <=0) )) {
		    if(new File(destinationFile).exists()) {
		        new File(destinationFile).delete();
		    }
		    isOk = false;
		}

		return isOk;
	}

	/**
	 * Retries up to three times on the same connection; a non-200 status, a write error or a bad
	 * length fails the attempt and deletes its temp file. Only the last attempt's outcome is
	 * returned, and the destination is written only when a temp file is left.
	 */
	private static boolean saveStreamContent(String destinationFile, File moveTo, HttpURLConnection conn) throws IOException{
		boolean isOk, writeSuccess;
		File tmpFile = null;
		FileOutputStream fos = null;
	    int attemptCount = 3;
		do {
			isOk = true;
			writeSuccess = false;
			try {
				
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new IOException("Http responseCode: " + responseCode + ", url " + conn.getURL());
				}
				// createTempFile places the file in moveTo with the "application" prefix and,
				// since the suffix is null, the default ".tmp" suffix.
				tmpFile = File.createTempFile("application", null, moveTo);
				String contentLength = conn.getHeaderField("Content-Length");
				fos = new FileOutputStream(tmpFile);

                int nBytes;
				if (contentLength == null) {
					// Without a length, the read runs to end of stream, and the 2-second read
					// timeout makes a stalled body throw and fail the attempt.
					conn.setReadTimeout(2000);
					nBytes = HelperFileUtil.writeFile(new BufferedInputStream(conn.getInputStream()),fos);
				} else {
					// Non-digits are stripped before parsing, so a header value of " 2048" becomes
					// 2048.
					int totalBytes = Integer.parseInt(contentLength.replaceAll("[^0-9]", ""));
					nBytes = HelperFileUtil.writeFile(new BufferedInputStream(conn.getInputStream()),fos,totalBytes);
				}

				fos.close();
				fos = null;

				// Locale.US formats the count in ASCII digits, so the JavaScript call receives a
				// plain number string.
				String javascript = String.format(Locale.US, "incrementBytesTransfered('%d'); ", nBytes);
				BrasaVia.executeJavascript(javascript);
				writeSuccess = true;

			} catch (Exception e) {
				e.printStackTrace();
				isOk = false;
				if ((tmpFile != null) && tmpFile.exists()) {
					tmpFile.delete();
				}
			}
			finally{
				if (fos != null) {
					fos.close();
				}
			}
		} while ((--attemptCount > 0) && ! writeSuccess);

		if ((tmpFile != null) && tmpFile.exists()) {
			// Parent folders are created here and again inside copy.
			new File(new File(destinationFile).getParent()).mkdirs();
			BrasaViaUtil.copy(tmpFile, new File(destinationFile));				
			tmpFile.delete();
		}	
		
		return isOk;
	}

	/**
	 * Up to 3 attempts; the buffer is cleared before each one, so only the last attempt's read is
	 * returned.
	 */
	public static String readUrl(String urlString) {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		int failCount = 3;
		boolean okay;

		do {
			okay = true;
			buffer.setLength(0);
			try {
				reader = new BufferedReader(new InputStreamReader(new URL(urlString).openStream()));
				String read;
				while ((read = reader.readLine()) != null) {
					buffer.append(read);
					// readLine drops line endings, so each line gets the platform separator back,
					// including a final line that had none.
					buffer.append(newline);
				}
			} catch (IOException e) {
				e.printStackTrace();
				okay = false;
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed close also counts as a failed attempt and triggers a retry. If
						// all attempts fail, the result holds whatever the last attempt read,
						// possibly an empty string.
						okay = false;
					}
			}
		} while ((--failCount > 0) && ! okay);

		return buffer.toString();
	}

}
