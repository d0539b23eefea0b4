/*
 * Static helpers for an issue's files on disk: copying files, unpacking an issue zip next to
 * itself, checking whether pagetext.pdf is present, reading the lun and query parameters out of
 * strings, reporting screen orientation, and building the high-resolution image request URL. The
 * zip helpers take the output folder from the text before the zip path's last '/', so they expect
 * '/'-separated paths. getFileListAndExtractAll extracts everything and then deletes the archive,
 * and pagetextPdfAlreadyExists checks both the zip and the folder, so it answers before and after
 * extraction. Every method is static, and none depends on state left by another.
 */
package com.brasavia.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.DateUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Page;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BrasaViaUtil {
    private static final int BUFFER = 1024;


    /**
     * Creates dst's missing parent folders first, then streams src into dst through
     * HelperFileUtil.writeFile; dst must have a parent path.
     */
    public static void copy(File src, File dst) throws IOException {
        File parent = new File(dst.getParent());
        parent.mkdirs();
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        HelperFileUtil.writeFile(in, out);
        in.close();
        out.close();
    }

    /**
     * Scans every entry and writes the one named exactly pagetext.pdf into the zip's own folder,
     * so /data/issue/archive.zip yields /data/issue/pagetext.pdf. Open and read errors are
     * printed, not thrown.
     */
    static void extractPdfFromZip(String zipFileName)
    {
        ZipFile zFile = null;
        try
        {
            zFile = new ZipFile(zipFileName);
            Enumeration<? extends ZipEntry> entries = zFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry e = entries.nextElement();
                if (e.getName().compareTo("pagetext.pdf") == 0)
                {
                    // With no '/' in the name, idx is 0 and the prefix is empty, so the file is
                    // written relative to the working directory.
                    int idx = zipFileName.lastIndexOf("/") + 1;
                    String dstPath = zipFileName.substring(0, idx);
                    try
                    {
                        final InputStream is = new BufferedInputStream(zFile.getInputStream(e));
                        final FileOutputStream fos = new FileOutputStream(dstPath + e.getName());
                        final BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                        HelperFileUtil.writeFile(is,dest);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (zFile != null)
                try
                {
                    zFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }
    
    /**
     * Keeps only the text after the first '?'; with no '?', indexOf gives -1, the cut starts at 0
     * and the whole string is parsed, so "a=1&b=2" and "x?a=1&b=2" give the same map.
     */
    public static HashMap<String, String> fetchParams(String url) {
        url = url.substring(url.indexOf("?") + 1);
        return  StringUtils.getParams(url);
    }

    /**
     * Extracts every entry into the zip's folder, returns the entry names in archive order, and
     * deletes the zip afterwards. A missing zip gives an empty list; any exception during
     * extraction gives null, and files already written stay in place.
     */
    public static ArrayList<String> getFileListAndExtractAll(String zipFileName, String oldLun, String newLun) {
        ArrayList<String> list = new ArrayList<String>();
        ZipFile zFile = null;
        BufferedOutputStream dest = null;
        File file = null;
        try {
            file = new File(zipFileName);
            if(file.exists()){			
	
                zFile = new ZipFile(zipFileName);
                Enumeration<? extends ZipEntry> entries = zFile.entries();
				while(entries.hasMoreElements()){
					ZipEntry e = entries.nextElement();

					String dstPath = zipFileName.substring(0,zipFileName.lastIndexOf("/") + 1);
					String destination = dstPath + e.getName();
					// An entry whose canonical target lies outside the zip's folder, such as a
					// name beginning with ../, is skipped and left out of the returned list.
					if (!isInsideFolder(dstPath, destination)) {
						continue;
					}

					list.add(e.getName());
					final InputStream is = new BufferedInputStream(zFile.getInputStream(e));
					final FileOutputStream fos = new FileOutputStream(destination);
					dest = new BufferedOutputStream(fos);
					HelperFileUtil.writeFile(is,dest);
			
					if (dest != null) {
						try {
							dest.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}

					// If the lun differs, link the extracted file into the new lun's path.
					if (!oldLun.equals(newLun)) {
						String src = destination;
						// replace swaps every occurrence of oldLun in the path, not only the one
						// in the lun segment.
						String dst = src.replace(oldLun, newLun);
						HelperFileUtil.makeSymLink(src, dst);
					}
				}
			// The archive is closed before it is deleted; the finally block repeats the close for
			// the exception path.
			zFile.close();
			file.delete();
		    }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * the prefix test; the separator appended to base stops /data/issue from also accepting
     * /data/issue2. An empty folder means the current directory.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Returns the single character after "lun=", so ".../lun=3/..." gives "3". If "lun=" is
     * absent, idx is -1 and the result is the character at position 3, or substring throws when
     * the name is shorter than four characters.
     */
    public static String getLun(String zipFileName) {
        final String tokenLun = "lun=";
        int idx = zipFileName.indexOf(tokenLun);
        return zipFileName.substring(idx + tokenLun.length(), idx + tokenLun.length() + 1);
    }

    /**
     * Returns 90 only for landscape; portrait, square and undefined configurations all give 0,
     * which isPortrait treats as portrait.
     */
    public static int getOrientation() {
        if (BrasaVia.getInstance().getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
            return 90;
        }
        else {
            return 0;
        }
    }

    public static boolean isPortrait() {
        return getOrientation() == 0;
    }    

    /**
     * replaceAll treats "text.gif" as a regex in which '.' matches any character; "p1text.gif"
     * becomes "p1pagetext.pdf".
     */
    static String getPdfFileName(String filename)
    {
        return filename.replaceAll("text.gif", "pagetext.pdf");
    }

    static String getPngFileName(String filename)
    {
        return filename.replaceAll("text.gif", "text.png");
    }

    /**
     * matches tests the whole string against the regex, so "text.gif" returns true but
     * "p1text.gif" returns false.
     */
    static boolean isMidResText(String filename)
    {
        return filename.matches("text.gif");
    }

    /**
     * Checks archive.zip inside issuePath first, then the folder listing; true if either holds
     * pagetext.pdf.
     */
    public static boolean pagetextPdfAlreadyExists(String issuePath)
    {
        return pagetextPdfIsInZip(issuePath + "/" + "archive.zip") || pagetextPdfIsInFolder(issuePath);
    }

    private static boolean pagetextPdfIsInFolder(String issuePath)
    {
        boolean result = false;
        File dir = new File(issuePath);
        if (dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (File f : files)
                {
                    if (f.getName().equals("pagetext.pdf"))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    private static boolean pagetextPdfIsInZip(String zipFileName)
    {
        boolean result = false;
        ZipFile zFile = null;
        ZipEntry entry = null;
        try
        {
            if (new File(zipFileName).exists())
            {
                zFile = new ZipFile(zipFileName);
                // getEntry looks up an exact entry name, so a pagetext.pdf inside a subfolder of
                // the zip is not found.
                entry = zFile.getEntry("pagetext.pdf");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (zFile != null)
            {
                try
                {
                    zFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The answer comes from entry alone: a missing zip or an open error leaves it null and
        // gives false.
        return result || entry != null;
    }

    public static String getCDNHighResBaseUrl(Context context, Page page, int resourceId)
    {
        String pIssue = SharedFunctions.getLastIssue(context);
        String server = PSetup.getInstance().get("cdnServer");
        // startsWith("http") also matches "https", so a server that already names either scheme is
        // kept unchanged.
        if (!server.startsWith("http"))
        {
            server = "https://" + server;
        }

        String path = "/" + BrasaVia.getInstance().version + "/ajax-request.php?";
        StringBuilder url = new StringBuilder();
        url.append(server).append(path)
           .append("action=hrimage")
           .append("&pSetup=").append(PSetup.getInstance().active())
           .append("&issue=").append(pIssue)
           .append("&filename=").append(page.getFilename())
           .append("&xmlId=").append(resourceId)
           .append("&ts=").append(DateUtils.getCDNChecksum(new String[]{page.getMtime()}));

        return url.toString();
    }
}
