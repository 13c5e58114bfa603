/*
 * Contract for sending JSON strings to the positioning server and reporting replies through a
 * listener, with a configurable port and timeout.
 */
package com.midaza.positionsdk.positioning.net;

import android.content.Context;

public interface IRequest {

    void init(Context context);

    void setListener(OnNetResultListener locationResultListener);

    boolean request(String jsonString, OnNetResultListener locationResultListener);

    boolean request(String jsonString);

    boolean stop();

    boolean release();

    void setPort(int port);

    void setOverdue(int overdue);
}
