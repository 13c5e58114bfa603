/*
 * Callbacks for one server reply: its body on success, or failure.
 */
package com.midaza.positionsdk.positioning.net;

public interface OnNetResultListener {
    void onSuccess(String result);

    void onFailed();
}
