/*
 * A one-method callback reporting whether an upload succeeded.
 */
package com.dravovik.crashsight.proguard;

public interface UploadCallback {
    void onResult(boolean success);
}
