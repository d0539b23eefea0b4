/*
 * Sends one file as a multipart/form-data POST to the configured endpoint and returns the response
 * body as one string. The constructor adds a default protocol to the endpoint once. upload builds
 * the part header and closing boundary from the fixed boundary fields and declares their combined
 * length plus the file size. It then streams the file and reads the reply.
 */
package com.library.utilities;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUploader {
    private final String api;
    private final String CrLf = "\r\n";
    private final String twoHyphens = "--";
    private final String boundary = "*****";

    public FileUploader(String apiLink) {
        this.api = StringUtils.addProtocolDefault(apiLink);
    }

    private static String getFileExtension(@NonNull String path) {
        int i = path.lastIndexOf(".");
        // Returns the text after the last dot, or null when there is no dot or the dot comes
        // first; e.g. "a/b.jpg" gives "jpg".
        return (i > 0) ? path.substring(i + 1) : null;
    }

    private String getEndInfo() {
        return CrLf + twoHyphens + boundary + twoHyphens + CrLf;
    }

    private String getContentInfo(String filepath) {
        return twoHyphens + boundary + CrLf +
                "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + filepath + "\";" + CrLf + CrLf;
    }

    public String upload(File f) throws IOException {
        if (getFileExtension(f.getPath()) == null) {
            // Paths without an extension are rejected before any stream or connection is opened.
            throw new IOException("Invalid file type");
        }

        String contentInfo = getContentInfo(f.getName());
        String endInfo = getEndInfo();

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        // The available() count on the fresh file stream sets both Content-Length and how many
        // bytes the loop copies.
        int bytesAvailable = bis.available();

        URL url = new URL(api);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Declared length is header plus trailer plus file bytes; writeBytes sends one byte per
        // character, so string length equals byte count.
        conn.setRequestProperty("Content-Length", String.valueOf(contentInfo.length() + endInfo.length() + bytesAvailable));
        conn.setRequestProperty("uploadedfile", f.getName());
        conn.setUseCaches(false);

        try (BufferedInputStream in = bis;
             DataOutputStream dos = new DataOutputStream(conn.getOutputStream())) {
            dos.writeBytes(contentInfo);

            for (int i = 0; i < bytesAvailable; i++) {
                // Copies one byte per call; the input stream is closed when this block ends.
                dos.write(in.read());
            }
            dos.writeBytes(endInfo);
            dos.flush();
        }

        StringBuilder responseBuilder;
        responseBuilder = new StringBuilder();
        // getInputStream throws IOException for error status codes, so these reach the caller;
        // lines are joined without their line breaks.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = br.readLine()) != null) {
                responseBuilder.append(line);
            }
        }

        return responseBuilder.toString();
    }
}
