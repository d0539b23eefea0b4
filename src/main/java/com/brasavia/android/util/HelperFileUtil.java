package com.brasavia.android.util;

import com.lorsavan.Log;
import com.library.utilities.FileUtils;
import com.brasavia.android.BrasaVia;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HelperFileUtil {

	private static final int BUFFER_SIZE = 8192;
	/**
	 * Shared by all callers of the progress writeFile, so overlapping downloads can reset each
	 * other's progress.
	 */
	static int lastProgress = 0;

	/**
	 * Gets a list of files on the input zip file path.
	 * The files are read from the zip header so not very efficient if there are a big number of entries
	 *
	 * @param zipFilePath
	 * @return An ArrayList of the zipped compressed files names
	 */
	public static ArrayList<String> getFileList(String zipFilePath) {
		ArrayList<String> fileList = new ArrayList<>();
		ZipFile zipFile = null;
		try {

			if (!new File(zipFilePath).exists()) {
				// A missing zip gives an empty list. Any read error gives null, so callers must
				// handle both.
				return fileList;
			}

			zipFile = new ZipFile(zipFilePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();


			while (entries.hasMoreElements()) {

				fileList.add(entries.nextElement().getName());

			}

		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileList;
	}

	/**
	 * Read the file in the supplied file path
	 *
	 * @param filename The path to the file to read
	 * @return The String read
	 */
	public static String readFile(String filename) {
		// Declare our chars array and fill it with 8kb data per read
		char[] buffer = new char[8192];
		int read = 0;
		// Initialise our StringBuilder that will hold our filestream
		StringBuilder contents = new StringBuilder();
		Log.log("D","readFile fileName = " +  filename);
		try {
			// Open our reader
			BufferedReader br = new BufferedReader(new FileReader(filename));
			// Keep looping the reader until we get to the end of the file
			while ((read = br.read(buffer, 0, buffer.length)) != -1) {
				contents.append(buffer, 0, read);
			}
			// Close our File reader
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any error the partial content is dropped and an empty string is returned.
			return "";
		}
		// We return the contents when finished
		return contents.toString();
	}

	/**
	 * writeFile to the specified file path
	 *
	 * @param _in  The input stream to the file
	 * @param _out The output stream to the file where you want to write to
	 * @return The number of bytes copied
	 */
	public static int writeFile(InputStream _in, OutputStream _out) {
		// Initialize our the byte array size to the defined buffer size of 8kb
		byte[] buf = new byte[BUFFER_SIZE];

		// Read data from the input stream into the byte array
		int len = 0;

		int total = 0;

		// The streams are closed only on success. After an exception they stay open and the byte
		// count so far is returned.
		try {
			// Whilst we are reading from the input stream copy the data from the byte array to the output stream
			while ((len = _in.read(buf)) > 0) {
				_out.write(buf, 0, len);
				total += len;
			}
			// Close the input stream
			_in.close();

			// Flush the Output stream
			_out.flush();

			// Close the connection to the output stream
			_out.close();
			return total;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Copies up to expectedSize bytes, updating the edition progress bar while pages are downloading.
	 * Stops early on end of stream or on a read/write error; the streams are always closed.
	 *
	 * @return The number of bytes copied
	 */
	public static int writeFile(InputStream _in, OutputStream _out, int expectedSize) throws Exception {
		// Initialize our the byte array size to the defined buffer size of 8kb
		byte[] buf = new byte[BUFFER_SIZE];

		int total = 0;

		try {
			lastProgress = 0;
			// A size below 1 closes both streams and returns 0 without copying anything.
			if (expectedSize < 1) {
				throw new Exception("HelperFileUtil.writeFile: expectedSize must be > 0, was " + expectedSize);
			}
		} catch (Exception e) {
			_in.close ();
			_out.flush ();
			_out.close ();
			return total;
		}

		// Whilst we are reading from the input stream copy the data from the byte array to the output stream
		while (total < expectedSize) {
			try {
				try {
					if(BrasaVia.getInstance ().currentlyDownloadingPagesDb == true) {
						// Percent of expected bytes. Example: 512000 of 1024000 is 50. The bar
						// only moves forward.
						int progress = (int) (((float) total / (float) expectedSize) * 100); //percentage

						if (progress > lastProgress) {
							lastProgress = progress;
							BrasaVia.getInstance().editionProgressBar.setProgress(progress);
						}
					}
				} catch (Exception e) {
					Log.log ("D","CATCH DEBUG SPLASH 7 WITH E =  " + e.getMessage());
				}
				int len = _in.read(buf);
				if (len != -1) {
					_out.write(buf, 0, len);
				} else {
					// End of stream before expectedSize leaves the loop through the catch below,
					// so callers must compare the returned total with expectedSize.
					throw new Exception("HelperFileUtil.writeFile: got EOF before file finished");
				}
				total += len;
			} catch (Exception e) {
				break;
			}
		}

		// Close the input stream
		_in.close();

		// Flush the Output stream
		_out.flush();

		// Close the connection to the output stream
		_out.close();
		return total;
	}

	/**
	 * Unzip given zipfile in the given path.
	 *
	 * @param zipFilename
	 * @param destinationFolder
	 */
	public static boolean unzip(String zipFilename, File destinationFolder) {
		Enumeration<? extends ZipEntry> zipFileEntries;
		BufferedOutputStream dest = null;
		ZipFile zipFile = null;
		boolean error = false;
		try {
			zipFile = new ZipFile(zipFilename);
			// Process each entry
			zipFileEntries = zipFile.entries();
			while (zipFileEntries.hasMoreElements()) {
				// grab a zip file entry
				ZipEntry entry = zipFileEntries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}

				String currentEntry = entry.getName();

				try {
					File outFile = new File(destinationFolder.getAbsolutePath() + "/" + currentEntry);
					// Rejects entries that resolve outside the destination folder, such as names
					// containing "..". Each failure marks an error but the remaining entries are
					// still extracted.
					if (!isInsideFolder(destinationFolder, outFile)) {
						throw new IOException("Zip entry outside destination folder: " + currentEntry);
					}

					int pathSeperatorindex = entry.getName().lastIndexOf("/");
					// Creates the parent folders of nested entries before the output file is
					// opened.
					if (pathSeperatorindex > 0 &&  pathSeperatorindex != currentEntry.length()) {
						String folderNameToCreate = entry.getName().substring(0, pathSeperatorindex);
						FileUtils.forceMkdir(destinationFolder.getAbsolutePath()+"/"+folderNameToCreate);
					}

					// establish buffer for writing file
					dest = new BufferedOutputStream(new FileOutputStream(outFile));

				/*
				 * Read the file in the zip
				 */
					copyEntry(zipFile.getInputStream(entry), dest);

				} catch (Exception e) {
					error = true;
					e.printStackTrace();
				} finally {
					try {
						if (dest != null) {
							dest.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {

			error = true;
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// True only if the archive opened and every file entry was written.
		return !error;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator is appended so that a sibling folder whose name starts with the same text
		// does not count as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	private static void copyEntry(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	/**
	 * Create a symlink file. The parent folder of the link is created if needed.
	 *
	 * @param firstParam  the name of the first file
	 * @param secondParam the name of the second file
	 */
	public static void makeSymLink(String firstParam, String secondParam) {
		try {
			StringBuffer cmd = new StringBuffer();
			// Doubled slashes are collapsed to one. Paths are joined by spaces without quoting, so
			// paths containing spaces split into separate arguments.
			cmd.append("ln -s ").append(firstParam.replace("//", "/")).append(" ").append(secondParam.replace("//", "/"));
			(new File((new File(secondParam)).getParent())).mkdirs();
			// The command is started without waiting for it, so the link may not exist yet when
			// this method returns.
			Runtime.getRuntime().exec(cmd.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Download an URl stream as String with charset
	 *
	 * @param URL
	 * @param charset
	 * @return the lines read so far, joined without line breaks
	 */
	public static String downloadStreamFromURLWithCharset(String URL, String charset) {


		StringBuilder downloadedContent = new StringBuilder();
		BufferedReader in = null;
		try {
			URL url = new URL(URL);
			InputStream urlStream = url.openStream();


			in = new BufferedReader(
					new InputStreamReader(urlStream, charset));

			String inputLine;
			// readLine removes line breaks, so the lines are joined with nothing between them.
			while ((inputLine = in.readLine()) != null) {
				downloadedContent.append(inputLine);
			}

		} catch (MalformedURLException e) {
			// the content read so far is returned
		} catch (Exception e) {
			// the content read so far is returned
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return downloadedContent.toString();
	}

	static void saveNoMediaFile(String myParentDir) {
		// The ".nomedia" marker keeps media scanners from indexing this folder; only the file's
		// existence matters, not its contents.
		File myFile = new File(myParentDir, ".nomedia");
		String myData = "data to write to file";
		byte[] bytebuff = myData.getBytes();
		try {
			HelperFileUtil.writeFile(new ByteArrayInputStream(bytebuff), new FileOutputStream(myFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
