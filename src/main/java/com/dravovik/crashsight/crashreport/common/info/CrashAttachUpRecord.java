/*
 * Tracks how far one attachment upload has got, so that it can be stored and resumed: the state
 * number, the zip, the multipart upload id, the next offset and part number, and the XML listing
 * of the parts sent so far. Each saveState serializes the whole object into table 1004 under a key
 * built from recordId, replacing any earlier copy. savedTime moves only when that store succeeds.
 */
package com.dravovik.crashsight.crashreport.common.info;

import com.dravovik.crashsight.proguard.DatabaseManager;
import com.dravovik.crashsight.proguard.UploadUtils;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * 附件上传进度. State 1 zip, 2 one-shot, 3 upload id, 4 parts, 5 complete, 6 done.
 */
public class CrashAttachUpRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String recordId = UUID.randomUUID().toString();
    public int state = 1;
    public String filePath;
    public long totalSize;
    public String uploadId;
    public long offset;
    public int partNumber = 1;
    public String partsXml = "<CompleteMultipartUpload>\n";
    public long zipStartTime;
    public long zipEndTime;
    public long savedTime;

    public void updateTime(CrashAttachUpTime time) {
        zipStartTime = time.zipStartTime;
        zipEndTime = time.zipEndTime;
        saveState();
    }

    public void saveState() {
        DatabaseManager db = DatabaseManager.getInstance();
        if (db != null && db.save(1004, "attach_up_record_" + recordId, UploadUtils.serialize(this), null, true)) {
            onSaved();
        }
    }

    public void onSaved() {
        savedTime = System.currentTimeMillis();
    }

    /**
     * Marks the upload done and deletes the uploaded zip.
     */
    public void onComplete(CosTokenBean bean) {
        state = 6;
        bean.uploadTime.stage = 6;
        // The zip is deleted before the save, so the stored state 6 describes an upload whose file
        // is already gone.
        new File(filePath).delete();
        saveState();
        bean.uploadTime.save();
    }
}
