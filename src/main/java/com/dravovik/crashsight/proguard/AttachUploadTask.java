/*
 * Uploads one crash attachment as a resumable sequence of steps keyed by the state stored on the
 * token bean's CrashAttachUpRecord. run() first checks that there is a record, that a network is
 * available and that the network type fits the policy. It then tests states 1 to 5 in order, so
 * one run can move through several of them: re-zip, a single whole-file upload, getting a
 * multipart upload id, uploading parts while saving progress, and sending the completion body.
 * Each network call goes through a retry helper that calls the CrashUploader singleton up to
 * maxAttempts times, waiting retryDelayMs between tries. Failures record an error code on
 * uploadTime and go through finish, which logs the result and reports it to the optional callback.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.AttachmentManager;
import com.dravovik.crashsight.crashreport.common.info.CosTokenBean;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpRecord;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;
import com.dravovik.crashsight.crashreport.common.info.InfoManager;
import com.dravovik.crashsight.crashreport.common.info.NetworkUtils;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;

import java.io.File;

/**
 * 附件上传任务
 */
public final class AttachUploadTask implements Runnable {
    /**
     * Only used to read the current network type at the start of run().
     */
    private final Context appContext;
    /**
     * May be null; finish checks it before reporting, and the callback gets only the success flag.
     */
    private final UploadCallback resultListener;

    /**
     * 上传命令号
     */
    private final int cmdId;
    /**
     * 最大尝试次数
     */
    private int maxAttempts = 2;
    /**
     * 重试前的等待时长
     */
    private int retryDelayMs = 10000;


    private String cacheKey;
    private final String attachName;

    /**
     * Holds the upload target, the uploadTime log and error record, the resumable record and
     * uploadType. If it is null, run() returns at once and no callback is made.
     */
    private final CosTokenBean uploadRecord;

    /**
     * The progress counters are reset at the start of each run and grow only through addProgress
     * and addSentBytes.
     */
    private int progressCount = 0;
    private long progressBytes = 0;
    private long sentBytes = 0;

    /**
     * Singletons are fetched once in the constructor and reused for every step of the run.
     */
    private final InfoManager infoManager;
    private final StrategyManager strategyManager;
    private final CrashUploader uploader;
    private final ConfigManager configManager;

    /**
     * 附件上传构造方法
     */
    public AttachUploadTask(Context context, int ignoredId, int cmdId, CosTokenBean tokenBean, String cacheKey, String attachName, UploadCallback uploadCallback, boolean ignoredFlag, boolean ignoredOption) {
        // ignoredId, ignoredFlag and ignoredOption are dropped. Each network step gets at most 2
        // attempts with a 10000 ms wait between them, so a step that keeps failing costs about 10
        // s of sleep plus two request times.
        this(context, cmdId, tokenBean, cacheKey, attachName, uploadCallback, 2, 10000);
    }

    private AttachUploadTask(Context context, int cmdId, CosTokenBean tokenBean, String cacheKey, String attachName, UploadCallback uploadCallback, int maxAttempts, int retryDelayMs) {
        this.appContext = context;
        this.infoManager = InfoManager.getInstance(context);
        this.uploadRecord = tokenBean;
        this.strategyManager = StrategyManager.getInstance();
        this.uploader = CrashUploader.getInstance(context);
        this.configManager = ConfigManager.getInstance();
        this.cacheKey = cacheKey;
        this.attachName = attachName;
        this.resultListener = uploadCallback;
        this.cmdId = cmdId;
        this.maxAttempts = maxAttempts;
        this.retryDelayMs = retryDelayMs;
    }


    /**
     * Each branch below returns after calling finish, except the state 3 success path and the
     * state 4 loop that reaches the end, which fall through to the next state check.
     */
    @Override
    public final void run() {
        try {
            if (uploadRecord == null) {
                return;
            }
            uploadRecord.uploadTime.log("upload task start");

            // 输出上传对象信息（临时密钥、会话令牌和客户密钥不输出）
            if (CrashLog.debugEnabled) {
                CrashLog.info("[attach] CosTokenBean\n" +
                                "id:[%d]\ntype:[%d]\nbucket:[%s]\nregion:[%s]\ndomain:[%s]\n" +
                                "tmpSecretId:[%s]\nappId:[%s]\n" +
                                "appVersion:[%s]\ncsCachedAttachmentPath:[%s]\nexpUid:[%s]\nuriPath:[%s]\n" +
                                "customerKeyMd5:[%s]\nexpUid:[%s]\n",
                    uploadRecord.id, uploadRecord.type,uploadRecord.bucket, uploadRecord.region,
                        uploadRecord.domain, uploadRecord.tmpSecretId,
                        uploadRecord.appId, uploadRecord.appVersion,
                        uploadRecord.cachedPath, uploadRecord.expUid, uploadRecord.uriPath,
                        uploadRecord.customerKeyMd5, uploadRecord.expUid);
            }

            // 重置上传进度统计
            progressCount = 0;
            progressBytes = 0;
            sentBytes = 0;

            // 检查网络类型
            String currentNetworkName = NetworkUtils.getNetworkType(this.appContext);
            uploadRecord.uploadTime.networkType = currentNetworkName;
            // A null network type means no connection. Error code 9 is saved on uploadTime before
            // reporting, with result code 0.
            if (currentNetworkName == null) {
                uploadRecord.uploadTime.log("network is not available");
                CrashAttachUpTime uploadTime = uploadRecord.uploadTime;
                CrashLog.debug("[attach] saveRetCode ...");
                uploadTime.errorCode = 9;
                uploadTime.save();
                finish(null, false, 0, "[attach] network is not available", uploadRecord.uploadType);
                return;
            }

            // 检查是否符合上传网络类型策略
            int networkType = AttachmentManager.getInstance().getNetworkTypePolicy();
            // Policy 1 allows only Wi-Fi and policy 2 allows only non-Wi-Fi. Any other value
            // allows both. For example, policy 2 with type "wifi" fails with error 10, because the
            // match ignores case.
            if (networkType == 1) {
                if (!currentNetworkName.equalsIgnoreCase("WIFI")) {
                    uploadRecord.uploadTime.setError(10, "[attach] cloudControlNetWorkType is 1, but not using WIFI");
                    CrashLog.warn(uploadRecord.uploadTime.errorMessage);
                    finish(null, false, 0, "network mismatch", uploadRecord.uploadType);
                    return;
                }
            } else if (networkType == 2 && currentNetworkName.equalsIgnoreCase("WIFI")) {
                uploadRecord.uploadTime.setError(10, "[attach] cloudControlNetWorkType is 2, but using WIFI");
                CrashLog.warn(uploadRecord.uploadTime.errorMessage);
                finish(null, false, 0, "network mismatch", uploadRecord.uploadType);
                return;
            }

            // 保存开始时间
            CrashAttachUpTime uploadTime = uploadRecord.uploadTime;
            CrashLog.debug("[attach] saveUploadStart ...");
            // The start time is stamped and saved before any zip or transfer work, so it is
            // recorded even if a later step fails.
            uploadTime.uploadStartTime = System.currentTimeMillis();
            uploadTime.save();

            CrashAttachUpRecord attachRecord = uploadRecord.record;

            // State 1 means the last zip did not finish. After zipping again, the later state
            // checks still read attachRecord.state, so the state it now holds decides what runs
            // next.
            if (attachRecord.state == 1) {
                uploadRecord.uploadTime.log("zip failed last time");

                AttachmentManager attachmentManager = AttachmentManager.getInstance();
                uploadRecord.uploadTime.log("zip start");
                uploadRecord.uploadTime.onZipStart();
                // 压缩方式
                int zipType = AttachmentManager.getInstance().getZipType();
                File file = attachmentManager.zipAttachment(uploadRecord, zipType);
                // A null file reports whatever errorMessage the zip step left on uploadTime.
                if (file == null) {
                    finish(null, false, 0, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                    return;
                }
                uploadRecord.uploadTime.log("zip end");
                uploadRecord.uploadTime.onZipEnd();
                attachRecord.updateTime(uploadRecord.uploadTime);
            }

            // State 2 sends the whole file in one request. The chunk is read from offset 0 for
            // totalSize bytes, and a negative length means the read failed.
            if (attachRecord.state == 2) {
                uploadRecord.uploadTime.log("readFileData2 start");

                // 读取片段
                long readLength = UploadUtils.readChunk(new File(attachRecord.filePath), 0L, attachRecord.totalSize, this.uploadRecord.uploadTime);
                if (readLength < 0) {
                    uploadRecord.uploadTime.log("readFileData2 failed");
                    finish(null, false, 0, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                    return;
                }

                uploadRecord.uploadTime.log("uploadOnce start");

                // Success reports result code 1 for this single upload, while the multipart path
                // reports 2.
                if (uploadOnce(new File(attachRecord.filePath), 0L, readLength)) {
                    uploadRecord.uploadTime.log("uploadOnce success");
                    attachRecord.onComplete(uploadRecord);
                    finish(null, true, 1, "", uploadRecord.uploadType);
                    return;
                } else {
                    uploadRecord.uploadTime.errorCode = 12;
                    uploadRecord.uploadTime.log("uploadOnce failed");
                    finish(null, false, 2, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                    return;
                }
            }

            // The upload id is stored on the record even when it is empty. Only a non-empty id
            // moves the record to state 4 and saves it, so a later run resumes at part upload
            // instead of asking again.
            if (attachRecord.state == 3) {
                uploadRecord.uploadTime.log("getUploadId start");

                // 获取uploadId
                String uploadId = requestUploadId();
                attachRecord.uploadId= uploadId;
                if (UploadUtils.isEmpty( uploadId)) {
                    uploadRecord.uploadTime.log("getUploadId failed");
                    uploadRecord.uploadTime.errorCode = 13;
                    finish(null, false, 1, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                    return;
                } else {
                    uploadRecord.uploadTime.log("getUploadId success, UploadId:" + attachRecord.uploadId);
                    uploadRecord.uploadTime.markStep();
                    attachRecord.state = 4;
                    uploadRecord.uploadTime.stage = 4;
                    attachRecord.saveState();
                }
            }

            if (attachRecord.state == 4) {
                // Resumes from the saved partsXml, offset and partNumber, so parts already sent in
                // an earlier run are not sent again.
                StringBuilder partsBuilder = new StringBuilder();
                partsBuilder.append(attachRecord.partsXml);

                long offset = attachRecord.offset;
                int partNumber = attachRecord.partNumber;
                long partSize = AttachmentManager.getInstance().getPartSize();
                // For uploadType 1, named s3Upload in finish, the part size is raised to at least
                // 5242880 bytes, the S3 minimum for non-final parts. For example, a policy of
                // 1048576 becomes 5242880; uploadType 0 keeps the policy value.
                if (partSize < 5242880 && uploadRecord.uploadType == 1) {
                    partSize = 5242880;
                }

                // The offset advances by the length readChunk returns. For example, with totalSize
                // 12 MiB and 5 MiB parts returned in full until the file ends, parts 1 to 3 start
                // at 0, 5 and 10 MiB, and the third has length 2 MiB.
                while (offset < attachRecord.totalSize) {
                    uploadRecord.uploadTime.log("part " + partNumber);

                    // 读取一个分片的数据
                    long partLength = UploadUtils.readChunk(new File(attachRecord.filePath), offset, partSize, this.uploadRecord.uploadTime);
                    if (partLength < 0) {
                        uploadRecord.uploadTime.log("readFileData2 failed");
                        finish(null, false, 1, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                        return;
                    } else {
                        uploadRecord.uploadTime.log("uploadPart");

                        // 上传片段, 获取ETag
                        String etag = uploadPart(attachRecord.uploadId, partNumber + "", new File(attachRecord.filePath), offset, partLength);
                        // An empty or null ETag counts as a failed part. The offset and part
                        // number saved after the last successful part stay as they are, so a later
                        // run restarts at this part.
                        if (UploadUtils.isEmpty(etag)) {
                            uploadRecord.uploadTime.errorCode = 14;
                            uploadRecord.uploadTime.log("uploadPart failed");
                            finish(null, false, 1, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                            return;
                        } else {
                            uploadRecord.uploadTime.log("uploadPart success");
                            uploadRecord.uploadTime.markStep();
                            // Each part entry pairs its number with the ETag the server returned;
                            // the completion request sends this text.
                            partsBuilder.append("<Part>\n");
                            partsBuilder.append("<PartNumber>").append(partNumber).append("</PartNumber>\n");
                            partsBuilder.append("<ETag>").append(etag).append("</ETag>\n");
                            partsBuilder.append("</Part>\n");
                            offset += partLength;

                            // 更新到片段序号
                            int nextPartNumber = partNumber + 1;
                            CrashLog.debug("[attach] readLen=[%d] zipAttachSize=[%d]", offset, attachRecord.totalSize);
                            // Progress is saved only while more data remains. The final part
                            // instead closes the XML and saves state 5, as shown below.
                            if (offset != attachRecord.totalSize) {
                                // 保存分片上传进度
                                attachRecord.partNumber = nextPartNumber;
                                attachRecord.offset = offset;
                                attachRecord.partsXml = partsBuilder.toString();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                // Without a DatabaseManager the progress is not saved, but the
                                // upload goes on using the in-memory record.
                                if (databaseManager != null) {
                                    String recordKey = "attach_up_record_" + attachRecord.recordId;
                                    // The record is serialized under a key that includes its
                                    // recordId, in slot 1004. A failed save is only logged and
                                    // does not stop the upload.
                                    if (databaseManager.save(1004, recordKey, UploadUtils.serialize(attachRecord), null, true)) {
                                        CrashLog.debug("[attach] save attach up record success, key=[%s]", recordKey);
                                    } else {
                                        CrashLog.warn("[attach] save attach up record  failed, key=[%s]", recordKey);
                                    }
                                    // Called whether or not the save succeeded.
                                    attachRecord.onSaved();
                                }
                                partNumber = nextPartNumber;
                            } else {
                                // Saving state 5 together with the finished XML lets a run whose
                                // completion request fails resume there without uploading the
                                // parts again.
                                partsBuilder.append("</CompleteMultipartUpload>");
                                attachRecord.partsXml = partsBuilder.toString();
                                attachRecord.state = 5;
                                this.uploadRecord.uploadTime.stage = 5;
                                attachRecord.saveState();
                                break;
                            }
                        }
                    }
                }
            }

            if (attachRecord.state == 5) {
                uploadRecord.uploadTime.log("completeUploadPart start");
                // 完成分片上传
                if (completeUpload(attachRecord.uploadId, ByteUtils.toBytes(attachRecord.partsXml))) {
                    uploadRecord.uploadTime.log("completeUploadPart success");
                    attachRecord.onComplete(uploadRecord);
                    finish(null, true, 2, "", uploadRecord.uploadType);
                    return;
                } else {
                    uploadRecord.uploadTime.errorCode = 15;
                    uploadRecord.uploadTime.log("completeUploadPart failed");
                    finish(null, false, 1, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Any exception or error in the steps above ends the run with error code 11 and the
            // throwable's text as the message.
            CrashLog.printError(throwable);
            uploadRecord.uploadTime.errorCode = 11;
            uploadRecord.uploadTime.errorMessage = throwable.toString();
            finish(null, false, 1, uploadRecord.uploadTime.errorMessage, uploadRecord.uploadType);
        }
    }

    /**
     * 上传完成
     */
    private void finish(Object payload, boolean success, int resultCode, String message, int uploadType) {
        // Upload types other than 0 and 1 log with an empty type name.
        String typeName = "";
        if (uploadType == 0) {
            typeName = "cosUpload";
        } else if (uploadType == 1) {
            typeName = "s3Upload";
        }

        // Marks the final step before logging the outcome, on both success and failure.
        uploadRecord.uploadTime.markStep();

        if (success) {
            CrashLog.info("[attach][Upload] Success: %s", typeName);
            uploadRecord.uploadTime.log("success");
        } else {
            CrashLog.warn("[attach][Upload] Failed to upload(%d) %s: %s", resultCode, typeName, message);
            uploadRecord.uploadTime.log("fail");
        }

        // resultCode and message go only to the log; the callback learns only whether the upload
        // succeeded.
        UploadCallback callback = resultListener;
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Adds to the sent-bytes counter that run() resets at its start.
     */
    public final void addSentBytes(long bytes) {
        this.sentBytes += bytes;
    }

    /**
     * Counts one progress event and adds its byte count.
     */
    public final void addProgress(long bytes) {
        this.progressCount++;
        this.progressBytes += bytes;
    }

    /**
     * 单次上传
     */
    private boolean uploadOnce(File file, long offset, long contentLength) {
        // The first attempt runs at once, and each later one waits retryDelayMs first. With the
        // default of 2 it tries, sleeps 10000 ms and tries again. If maxAttempts is 0, no attempt
        // is made and the result is false.
        int i = 0;
        while (i < maxAttempts) {
            if (i > 0) {
                CrashLog.warn("[attach][uploadOnce] Failed to upload last time, wait and try(%d) again.", i + 1);
                UploadUtils.sleep(retryDelayMs);
            }

            CrashLog.debug("[UploadOnce] Upload to %s with cmd %d (pid=%d | tid=%d).", uploadRecord.host, cmdId, android.os.Process.myPid(), android.os.Process.myTid());

            if (uploader.uploadFile(file, 0L, contentLength, this, uploadRecord)) {
                return true;
            }

            i++;
        }
        return false;
    }

    /**
     * Returns the first non-empty upload id, or null once every attempt has returned empty.
     */
    private String requestUploadId() {
        int i = 0;
        while (i < maxAttempts) {
            if (i > 0) {
                CrashLog.warn("[Upload] Failed to upload last time, wait and try(%d) again.", i + 1);
                UploadUtils.sleep(retryDelayMs);
            }

            CrashLog.debug("[UploadId] Upload to %s with cmd %d (pid=%d | tid=%d).", uploadRecord.host, cmdId, android.os.Process.myPid(), android.os.Process.myTid());

            String uploadId = uploader.requestUploadId(this, uploadRecord);
            if (!UploadUtils.isEmpty(uploadId)) {
                return uploadId;
            }
            i++;
        }
        return null;
    }

    /**
     * Retries the same byte range and part number on each attempt, and returns the first non-empty
     * ETag or null.
     */
    private String uploadPart(String uploadId, String partNumber, File file, long offset, long length) {
        int i = 0;
        while (i < maxAttempts) {
            if (i > 0) {
                CrashLog.warn("[Upload] Failed to upload last time, wait and try(%d) again.", i + 1);
                UploadUtils.sleep(retryDelayMs);
            }

            CrashLog.debug("[UploadPart] Upload to %s with cmd %d (pid=%d | tid=%d).", uploadRecord.host, cmdId, android.os.Process.myPid(), android.os.Process.myTid());

            String etag = uploader.uploadPart(this, uploadRecord, uploadId, partNumber, file, offset, length);
            if (!UploadUtils.isEmpty(etag)) {
                return etag;
            }
            i++;
        }
        return null;
    }

    /**
     * Sends the same body on every attempt and returns true as soon as the uploader reports
     * success.
     */
    private boolean completeUpload(String uploadId, byte[] body) {
        int i = 0;
        while (i < maxAttempts) {
            if (i > 0) {
                CrashLog.warn("[Upload][completeUploadPart] Failed to upload last time, wait and try(%d) again.", i + 1);
                UploadUtils.sleep(retryDelayMs);
            }

            CrashLog.debug("[CompleteUpload] Upload to %s with cmd %d (pid=%d | tid=%d).", uploadRecord.host, cmdId, android.os.Process.myPid(), android.os.Process.myTid());

            if (uploader.completeUpload(this, uploadRecord, uploadId, body)) {
                return true;
            }

            i++;
        }
        return false;
    }
}
