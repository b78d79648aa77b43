/*
 * Carries one attachment upload's target and inputs: the storage host, bucket and object path, and
 * the local path to zip. Each bean gets its own fresh uploadTime and record, which the upload
 * steps write into.
 */
package com.dravovik.crashsight.crashreport.common.info;

/**
 * 附件上传对象: what to upload and where
 */
public class CosTokenBean {
    public long id;
    public int type;
    public String bucket;
    public String region;
    public String domain;
    public String tmpSecretId;
    public String tmpSecretKey;
    public String sessionToken;
    public String appId;
    public String appVersion;
    public String cachedPath;
    public String expUid;
    public String uriPath;
    public String customerKey;
    public String customerKeyMd5;
    public String host;
    public int uploadType;
    public CrashAttachUpTime uploadTime = new CrashAttachUpTime();
    public CrashAttachUpRecord record = new CrashAttachUpRecord();
}
