// Stand-in for the NoHttp library (not served): a small HTTP client over HttpURLConnection.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;

public final class NoHttp {
    private static Context context;

    private NoHttp() {
    }

    public static void initialize(Context context) {
        NoHttp.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(byte[] body) throws UnsupportedEncodingException {
                // The body is always decoded as UTF-8 here, whereas the library's string request
                // takes the charset from the response's Content-Type.
                return new String(body, "UTF-8");
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        if (context == null) {
            throw new IllegalStateException("NoHttp.initialize() was not called");
        }
        return new RequestQueue();
    }
}
