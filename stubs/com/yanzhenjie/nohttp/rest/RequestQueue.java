// Stand-in for NoHttp's RequestQueue: sends each request with HttpURLConnection on a worker thread and
// delivers onStart / onSucceed or onFailed / onFinish on the main looper.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.error.NetworkError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private static final int TIMEOUT = 10 * 1000;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NoHttp-RequestQueue");
            t.setDaemon(true);
            return t;
        }
    });
    private final Set<Request<?>> mRequests =
            java.util.Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mRequests.add(request);
        post(request, new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = execute(request);
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        mRequests.remove(request);
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /**
     * Cancels every request not yet delivered: none of their callbacks run any more. The queue stays usable.
     */
    public void cancelAll() {
        for (Request<?> request : mRequests) {
            request.cancel();
        }
        mRequests.clear();
    }

    private void post(final Request<?> request, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }

    private static <T> Response<T> execute(Request<T> request) {
        int code;
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(request.getRequestMethod().name());
            byte[] data = request.body();
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.contentType());
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : read(in);
        } catch (IOException e) {
            return new Response<>(-1, null, new NetworkError(e.toString(), e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (code < 200 || code >= 300) {
            return new Response<>(code, null, new IOException("HTTP " + code + ": " + body));
        }
        try {
            return new Response<>(code, request.parseResponse(body), null);
        } catch (Exception e) {
            return new Response<>(code, null, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
