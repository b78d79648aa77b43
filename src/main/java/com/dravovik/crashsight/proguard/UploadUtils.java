/*
 * Small helpers for the attachment upload: sizing the next chunk of a file, testing for empty
 * text, sleeping without losing an interrupt, and serializing records for DatabaseManager.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

public final class UploadUtils {
    private UploadUtils() {
    }

    /**
     * The length readable at offset, min(length, file length - offset), or -1 with
     * time.errorMessage set when nothing can be read there.
     */
    public static long readChunk(File file, long offset, long length, CrashAttachUpTime time) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Example: a 12000000-byte file at offset 10485760 with length 5242880 gives 1514240;
            // at offset 12000000 it gives 0, and the method fails.
            long readable = Math.min(length, in.length() - offset);
            if (offset >= 0 && readable > 0) {
                return readable;
            }
            time.errorMessage = "[attach] nothing to read in " + file + " at " + offset;
        } catch (IOException e) {
            time.errorMessage = "[attach] cannot read " + file + ": " + e;
        }
        return -1;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that a caller's loop can still see it was asked to
            // stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Java serialization of the object, or null when it fails.
     */
    public static byte[] serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources flushes it before toByteArray reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            CrashLog.printError(e);
            return null;
        }
        return bytes.toByteArray();
    }
}
