/*
 * Records the timing and outcome of one attachment upload: timestamps for the zip and the last
 * step, the error code and message, and a text log of steps. Each log line holds the current time
 * in milliseconds, a space and the step. save serializes the whole object into table 1005 under a
 * key from its own random id, replacing the previous copy, and does nothing while DatabaseManager
 * is not open.
 */
package com.dravovik.crashsight.crashreport.common.info;

import com.dravovik.crashsight.proguard.CrashLog;
import com.dravovik.crashsight.proguard.DatabaseManager;
import com.dravovik.crashsight.proguard.UploadUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 附件上传耗时记录
 */
public class CrashAttachUpTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id = UUID.randomUUID().toString();
    public String networkType;
    public int errorCode;
    public String errorMessage;
    public long uploadStartTime;
    public int stage;
    public long zipStartTime;
    public long zipEndTime;
    public long lastStepTime;
    public final StringBuilder steps = new StringBuilder();

    public void log(String step) {
        steps.append(System.currentTimeMillis()).append(' ').append(step).append('\n');
        CrashLog.debug("[attach] %s", step);
    }

    public void setError(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    public void onZipStart() {
        zipStartTime = System.currentTimeMillis();
    }

    public void onZipEnd() {
        zipEndTime = System.currentTimeMillis();
    }

    public void markStep() {
        lastStepTime = System.currentTimeMillis();
    }

    public void save() {
        DatabaseManager db = DatabaseManager.getInstance();
        if (db != null) {
            db.save(1005, "attach_up_time_" + id, UploadUtils.serialize(this), null, true);
        }
    }
}
