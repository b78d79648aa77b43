/*
 * Sends attachment uploads over HttpURLConnection, either as one PUT of a file range or as the
 * multipart sequence: start an upload, put numbered parts, complete it. All four public calls go
 * through send. send builds the URL from the bean, streams the body or the file range, reports
 * progress and sent bytes to the AttachUploadTask, and returns the answer body and ETag only for a
 * 2xx status. Every failure becomes a null or false result, with the reason left in
 * bean.uploadTime.errorMessage and logged as a warning.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;
import android.net.Uri;

import com.dravovik.crashsight.crashreport.common.info.CosTokenBean;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads to S3-style storage at bean.host (a URL, https:// when no scheme is given), object
 * bean.uriPath in bucket bean.bucket. Requests are not signed.
 */
public final class CrashUploader {
    private static CrashUploader instance;

    private CrashUploader() {
    }

    /**
     * The first call also opens the DatabaseManager.
     */
    public static synchronized CrashUploader getInstance(Context context) {
        // Opening the database here is what makes DatabaseManager.getInstance non-null for the
        // record and timing saves.
        if (instance == null) {
            DatabaseManager.open(context);
            instance = new CrashUploader();
        }
        return instance;
    }

    public boolean uploadFile(File file, long offset, long length, AttachUploadTask task, CosTokenBean bean) {
        // An empty query puts straight to the object; success means a 2xx answer, and the ETag is
        // dropped.
        return send(task, bean, "PUT", "", file, offset, length, null) != null;
    }

    /**
     * Returns the UploadId of a new multipart upload, or null.
     */
    public String requestUploadId(AttachUploadTask task, CosTokenBean bean) {
        // An empty byte array rather than null makes send post a zero-length application/xml body
        // instead of reading from a file.
        String[] answer = send(task, bean, "POST", "?uploads", null, 0, 0, new byte[0]);
        if (answer == null) {
            return null;
        }
        int start = answer[0].indexOf("<UploadId>");
        int end = answer[0].indexOf("</UploadId>");
        // 10 is the length of "<UploadId>", so the id is the text between the tags; a missing tag,
        // or a closing tag before the opening one, gives null.
        return start < 0 || end < start ? null : answer[0].substring(start + 10, end);
    }

    /**
     * Returns the part's ETag, or null.
     */
    public String uploadPart(AttachUploadTask task, CosTokenBean bean, String uploadId, String partNumber, File file, long offset, long length) {
        // Uri.encode percent-encodes the upload id so that reserved characters in it cannot break
        // the query.
        String[] answer = send(task, bean, "PUT", "?partNumber=" + partNumber + "&uploadId=" + Uri.encode(uploadId), file, offset, length, null);
        return answer == null ? null : answer[1];
    }

    public boolean completeUpload(AttachUploadTask task, CosTokenBean bean, String uploadId, byte[] body) {
        String[] answer = send(task, bean, "POST", "?uploadId=" + Uri.encode(uploadId), null, 0, 0, body);
        // The storage may answer 200 and still report an error in the body.
        return answer != null && !answer[0].contains("<Error>");
    }

    /**
     * Sends body, or length bytes of file from offset, and returns {answer body, ETag} for a 2xx
     * answer; otherwise null with bean.uploadTime.errorMessage set.
     */
    private String[] send(AttachUploadTask task, CosTokenBean bean, String method, String query, File file, long offset, long length, byte[] body) {
        HttpURLConnection connection = null;
        try {
            String host = bean.host.contains("://") ? bean.host : "https://" + bean.host;
            String key = bean.uriPath.startsWith("/") ? bean.uriPath.substring(1) : bean.uriPath;
            URL url = new URL(host + "/" + bean.bucket + "/" + Uri.encode(key, "/") + query);
            long size = body != null ? body.length : length;
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            // Fixed-length streaming sends Content-Length up front and keeps the body out of an
            // in-memory buffer, so size must equal the bytes actually written or the request
            // fails.
            connection.setFixedLengthStreamingMode(size);
            connection.setRequestProperty("Content-Type", body != null ? "application/xml" : "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                    // Progress is counted as bytes are written, while addSentBytes below is
                    // credited once the whole body is out, before the answer code is known.
                    task.addProgress(body.length);
                } else {
                    write(file, offset, length, out, task);
                }
            }
            task.addSentBytes(size);
            int code = connection.getResponseCode();
            // Codes of 400 and up carry their text on the error stream, which can be null; read
            // turns a null stream into an empty string.
            String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code / 100 == 2) {
                return new String[]{answer, connection.getHeaderField("ETag")};
            }
            bean.uploadTime.errorMessage = "[attach] " + method + " " + url + " answered " + code + ": " + answer;
        } catch (Exception e) {
            bean.uploadTime.errorMessage = "[attach] " + method + " failed: " + e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        CrashLog.warn(bean.uploadTime.errorMessage);
        return null;
    }

    private static void write(File file, long offset, long length, OutputStream out, AttachUploadTask task) throws Exception {
        byte[] buffer = new byte[65536];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            for (long left = length; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // A file shorter than offset + length ends the request with an EOFException, which
                // send turns into a failure.
                if (n < 0) {
                    throw new EOFException(file + " ends before " + (offset + length));
                }
                out.write(buffer, 0, n);
                task.addProgress(n);
                left -= n;
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream stream = in) {
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
