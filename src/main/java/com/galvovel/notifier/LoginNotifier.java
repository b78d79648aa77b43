/*
 * Result callback for login: the user on success, a cancel, or a failure.
 */
package com.galvovel.notifier;

import com.galvovel.entity.UserInfo;

public interface LoginNotifier {

    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
