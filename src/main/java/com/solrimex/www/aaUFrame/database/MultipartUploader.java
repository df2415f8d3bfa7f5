/*
 * Builds a multipart/form-data POST by hand. The text fields and each file's part header are built
 * in memory first, so the exact body length is known before anything is sent. The connection then
 * streams the body at that fixed length, reading each file from disk in 8 KB chunks and reporting
 * progress. uploadMultipart blocks until the server answers, so it has to run off the main thread,
 * as PhotoUploader does.
 */
package com.solrimex.www.aaUFrame.database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts form fields and files as one multipart/form-data request, on the calling thread.
 */
public class MultipartUploader {
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 8192;

    public interface ProgressListener {
        /** Share of the request body sent so far, 0 to 100. */
        void onProgress(double percent);
    }

    /**
     * Each file goes under its map key as the field name. Returns the server's reply, or null when
     * the request fails.
     */
    public static String uploadMultipart(String url, Map<String, String> params, Map<String, File> files, ProgressListener listener) {
        // The boundary only has to stay out of the body; the current time in milliseconds varies
        // the fixed prefix per request.
        String boundary = "----MultipartBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            byte[] fieldsPart = buildFields(boundary, params);
            List<byte[]> fileHeaders = new ArrayList<>();
            List<File> fileList = new ArrayList<>();
            // total counts every byte that will be written: the fields, each file's header, its
            // bytes and the CRLF after it, and the closing line. LINE_END.length() equals its byte
            // count because it is ASCII.
            long total = fieldsPart.length;
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                byte[] header = buildFileHeader(boundary, entry.getKey(), file);
                fileHeaders.add(header);
                fileList.add(file);
                total += header.length + file.length() + LINE_END.length();
            }
            byte[] closing = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            total += closing.length;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // With a fixed length the body is streamed instead of buffered whole, so total must
            // match the bytes written exactly.
            connection.setFixedLengthStreamingMode(total);

            OutputStream out = connection.getOutputStream();
            long sent = 0;
            out.write(fieldsPart);
            sent += fieldsPart.length;
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < fileList.size(); i++) {
                out.write(fileHeaders.get(i));
                sent += fileHeaders.get(i).length;
                InputStream in = new FileInputStream(fileList.get(i));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        sent += read;
                        if (listener != null) {
                            // Example: 200 bytes of fields, a 150-byte header and a 10000-byte
                            // file give total 200+150+10000+2+40 = 10392, with a 40-byte closing
                            // line. After the first 8192-byte read, sent is 8542, about 82.2
                            // percent. The loop never reaches 100, because the trailing CRLF and
                            // the closing line come after the last report.
                            listener.onProgress(sent * 100.0 / total);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
                sent += LINE_END.length();
            }
            out.write(closing);
            out.flush();
            out.close();
            if (listener != null) {
                listener.onProgress(100.0);
            }

            int code = connection.getResponseCode();
            // An error status still returns its body as text; null comes back only from an
            // IOException. A missing error stream gives an empty string.
            InputStream response = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return response == null ? "" : readText(response);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each parameter becomes a part: boundary line, Content-Disposition with the name, a
     * text/plain type, an empty line and the value. A null map gives no bytes, and a null value
     * gives an empty part.
     */
    private static byte[] buildFields(String boundary, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("--").append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                sb.append(LINE_END);
                sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] buildFileHeader(String boundary, String fieldName, File file) throws IOException {
        // The type is guessed from the file name; names it does not recognise are sent as
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        // The header ends with an empty line so the file's bytes follow directly; the CRLF written
        // after them ends the part.
        String header = "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: " + type + LINE_END
                + LINE_END;
        return header.getBytes("UTF-8");
    }

    /**
     * Reads the stream to its end, closes it and decodes the bytes as UTF-8.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
