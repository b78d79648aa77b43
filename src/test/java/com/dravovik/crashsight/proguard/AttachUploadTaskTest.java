/*
 * Exercises AttachUploadTask against a local S3-compatible server. Before any test, a free
 * loopback port is picked and an S3Proxy jar is launched as a child process with the transient
 * in-memory store and no authorization. Setup then waits until creating the crash bucket succeeds.
 * Each test writes a seeded random file and builds a CosTokenBean that points at the server. It
 * runs the task synchronously, reads the callback's result, and fetches the stored object over
 * plain HTTP to compare bytes.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravovik.crashsight.crashreport.common.info.AttachmentManager;
import com.dravovik.crashsight.crashreport.common.info.CosTokenBean;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AttachUploadTaskTest {
    /** S3Proxy, like S3, refuses parts under 5 MiB but the last. */
    private static final int PART = 5242880;
    private static Process s3proxy;
    private static String host;

    /**
     * JUnit makes a new instance per test, so the slot starts null each time, and it stays null
     * when the callback never runs.
     */
    private final Boolean[] result = new Boolean[1];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startS3Proxy() throws Exception {
        // Binding port 0 picks a free port, and the socket is closed so the proxy can bind that
        // port itself.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host = "http://127.0.0.1:" + socket.getLocalPort();
        }
        File properties = File.createTempFile("s3proxy", ".properties");
        properties.deleteOnExit();
        Files.write(properties.toPath(), ("s3proxy.authorization=none\ns3proxy.endpoint=" + host
                + "\njclouds.provider=transient\njclouds.identity=local\njclouds.credential=local\n").getBytes());
        s3proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                "target/s3proxy/s3proxy.jar", "--properties", properties.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/s3proxy.log")).start();
        for (int i = 0; ; i++) {
            try {
                // A PUT on /crash creates the bucket every test writes to, and a 200 also shows
                // the server is up.
                if (open("PUT", "").getResponseCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                // Connection errors are retried every 500 ms, giving up after 121 tries (about a
                // minute) or as soon as the proxy process has died.
                if (i == 120 || !s3proxy.isAlive()) {
                    throw e;
                }
            }
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void stopS3Proxy() throws Exception {
        s3proxy.destroy();
        s3proxy.waitFor();
    }

    @Test
    public void smallFileUploadsInOneShot() throws Exception {
        // 1000 bytes is far below PART, so one request is expected; the stored object is read as a
        // zip whose first entry must equal the file.
        File file = file(1000);
        assertEquals(Boolean.TRUE, run(task(bean("one.zip", file))));
        assertArrayEquals(Files.readAllBytes(file.toPath()), unzip(object("one.zip")));
    }

    @Test
    public void largeFileUploadsInParts() throws Exception {
        // PART + 1000 bytes needs a full first part and a 1000-byte second, so the record's parts
        // list must name part 2.
        File file = file(PART + 1000);
        CosTokenBean bean = bean("parts.zip", file);
        assertEquals(Boolean.TRUE, run(task(bean)));
        assertTrue(bean.record.partsXml.contains("<PartNumber>2</PartNumber>"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), unzip(object("parts.zip")));
    }

    @Test
    public void resumedRunSendsOnlyTheRest() throws Exception {
        File file = file(PART + 1000);
        byte[] data = Files.readAllBytes(file.toPath());
        CosTokenBean bean = bean("resumed.bin", file);
        AttachUploadTask task = task(bean);
        CrashUploader uploader = CrashUploader.getInstance(RuntimeEnvironment.getApplication());
        CrashAttachUpRecord record = bean.record;
        // Uploads part 1 by hand through the uploader, then sets the record as if a run had
        // stopped after that part. With offset PART and next part 2, the task has to send only the
        // last 1000 bytes and complete.
        record.uploadId = uploader.requestUploadId(task, bean);
        record.partsXml += "<Part><PartNumber>1</PartNumber><ETag>"
                + uploader.uploadPart(task, bean, record.uploadId, "1", file, 0, PART) + "</ETag></Part>\n";
        record.state = 4;
        record.filePath = file.getPath();
        record.totalSize = data.length;
        record.offset = PART;
        record.partNumber = 2;
        assertEquals(Boolean.TRUE, run(task));
        // Compared raw, not unzipped: the resumed .bin upload is expected to store the file
        // exactly as it is.
        assertArrayEquals(data, object("resumed.bin"));
    }

    @Test
    public void wifiOnlyPolicyOnMobileNetworkDoesNotUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fakes an active mobile connection; with policy 1 set, the upload must not happen, so the
        // callback reports false and no object exists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AttachmentManager.getInstance().setNetworkTypePolicy(1);
        Boolean result;
        try {
            result = run(task(bean("wifi.zip", file(1000))));
        } finally {
            // The policy lives in a shared singleton, so it is reset to 0 even when the run
            // throws, keeping later tests uploading.
            AttachmentManager.getInstance().setNetworkTypePolicy(0);
        }
        assertEquals(Boolean.FALSE, result);
        assertNull(object("wifi.zip"));
    }

    @Test
    public void debugLogLeavesOutTheSecrets() throws Exception {
        CosTokenBean bean = bean("debug.zip", file(1000));
        bean.tmpSecretKey = "tmp-secret-key";
        bean.sessionToken = "session-token";
        bean.customerKey = "customer-key";
        CrashLog.debugEnabled = true;
        try {
            assertEquals(Boolean.TRUE, run(task(bean)));
        } finally {
            CrashLog.debugEnabled = false;
        }
        // Scans every captured log message; (?s) lets . cross newlines, so a secret on any line of
        // a multi-line message still fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.matches("(?s).*(tmp-secret-key|session-token|customer-key).*"));
        }
    }

    @Test
    public void nullBeanEndsWithoutThrowing() {
        // A null bean must neither throw nor call the callback, so the slot stays null.
        assertNull(run(task(null)));
    }

    private AttachUploadTask task(CosTokenBean bean) {
        // The callback stores its boolean in result[0], which run reads once task.run has returned
        // on this thread.
        return new AttachUploadTask(RuntimeEnvironment.getApplication(), 0, 0, bean, "key", "attach",
                success -> result[0] = success, false, false);
    }

    private Boolean run(AttachUploadTask task) {
        task.run();
        return result[0];
    }

    private File file(int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size makes each file's content the same on every run.
        new Random(size).nextBytes(data);
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    private static CosTokenBean bean(String key, File file) {
        CosTokenBean bean = new CosTokenBean();
        bean.host = host;
        bean.bucket = "crash";
        bean.uriPath = key;
        bean.cachedPath = file.getPath();
        return bean;
    }

    private static HttpURLConnection open(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/crash" + path).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    private static byte[] object(String key) throws IOException {
        HttpURLConnection connection = open("GET", "/" + key);
        // Any non-200 response, such as for a missing object, yields null, which the Wi-Fi test
        // checks.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] unzip(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only the first zip entry is read; the upload is expected to hold exactly one.
            in.getNextEntry();
            return in.readAllBytes();
        }
    }
}
