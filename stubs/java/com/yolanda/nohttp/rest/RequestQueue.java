// Stand-in for the NoHttp library (not served): runs its requests one after another on a background
// thread over HttpURLConnection and delivers the callbacks on the main thread.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {
    // One worker at most, which ends when the queue is idle, so queues that are never stopped leak nothing.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NoHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * NoHttp's own newRequestQueue() runs up to three requests at once by default, not one after
     * another.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                long start = System.currentTimeMillis();
                int code = -1;
                Response<T> response = null;
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(request.method().name());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    byte[] form = request.formBody().getBytes("UTF-8");
                    connection.setFixedLengthStreamingMode(form.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(form);
                    out.close();
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    byte[] body = readAll(in);
                    connection.disconnect();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    response = new Response<>(request.parse(body), body);
                } catch (Exception e) {
                    error = e;
                }
                final int responseCode = code;
                final long millis = System.currentTimeMillis() - start;
                final Response<T> result = response;
                final Exception exception = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result != null) {
                                listener.onSucceed(what, result);
                            } else {
                                // The tag is always null here, where NoHttp passes the tag set on
                                // the request.
                                listener.onFailed(what, request.url(), null, exception, responseCode, millis);
                            }
                        } finally {
                            listener.onFinish(what);
                        }
                    }
                });
            }
        });
    }

    /** Stops the queue: the requests already added still finish, and its worker then ends. */
    public void stop() {
        executor.shutdown();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
