/*
 * Result callback for logout: onSuccess, or onFailed with a message and trace.
 */
package com.galvovel.notifier;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
