/*
 * Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth): the callback of a QQ
 * sign-in or share request.
 */
package com.tencent.tauth;

public interface IUiListener {
    /** The request succeeded; for a sign-in the answer is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
