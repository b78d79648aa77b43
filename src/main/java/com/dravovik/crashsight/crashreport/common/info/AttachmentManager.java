/*
 * Holds the attachment upload settings in one shared instance and turns an attachment on disk into
 * a single zip ready for upload. zipAttachment reads bean.cachedPath and writes its files flat
 * into a sibling .zip. It then fills in bean.record with the zip's path and size, and picks the
 * next state by comparing that size with getPartSize: state 2 for a one-shot upload, state 3 for
 * multipart. A failure leaves the record untouched and reports through
 * bean.uploadTime.errorMessage.
 */
package com.dravovik.crashsight.crashreport.common.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 附件管理
 */
public final class AttachmentManager {
    private static final AttachmentManager INSTANCE = new AttachmentManager();

    /**
     * volatile so that a policy set on one thread is seen by uploads reading it on another; it
     * starts at 0.
     */
    private volatile int networkTypePolicy;

    public static AttachmentManager getInstance() {
        return INSTANCE;
    }

    /**
     * 0 any network, 1 WIFI only, 2 anything but WIFI
     */
    public int getNetworkTypePolicy() {
        return networkTypePolicy;
    }

    public void setNetworkTypePolicy(int policy) {
        networkTypePolicy = policy;
    }

    /**
     * The deflate level of the zip.
     */
    public int getZipType() {
        return Deflater.DEFAULT_COMPRESSION;
    }

    /**
     * The smallest part S3-style storage accepts for any part but the last.
     */
    public long getPartSize() {
        return 5242880;
    }

    /**
     * Zips cachedPath (a file, or the files of a directory) to cachedPath.zip and moves the
     * record on to state 2 or 3. Returns null with uploadTime.errorMessage set on failure.
     */
    public File zipAttachment(CosTokenBean bean, int zipType) {
        File source = new File(String.valueOf(bean.cachedPath));
        if (!source.exists()) {
            bean.uploadTime.errorMessage = "[attach] attachment not found: " + bean.cachedPath;
            return null;
        }
        File zip = new File(source.getPath() + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.setLevel(zipType);
            // Only regular files at the directory's top level go in, each under its bare name, so
            // subdirectories are skipped; if listFiles returns null for an unreadable directory,
            // the loop throws a NullPointerException that the catch below handles.
            for (File file : source.isDirectory() ? source.listFiles() : new File[]{source}) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException | RuntimeException e) {
            // Deletes the partial zip so that a failed run leaves no file behind.
            zip.delete();
            bean.uploadTime.errorMessage = "[attach] zip failed: " + e;
            return null;
        }
        CrashAttachUpRecord record = bean.record;
        record.filePath = zip.getPath();
        record.totalSize = zip.length();
        // Example: a 5242880-byte zip gets state 2, and one more byte makes it state 3.
        record.state = record.totalSize <= getPartSize() ? 2 : 3;
        return zip;
    }
}
