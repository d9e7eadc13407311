// Stand-in for the NoHttp library (not served): the answer to a request.
package com.yolanda.nohttp.rest;

public class Response<T> {
    private final T result;
    private final byte[] body;

    Response(T result, byte[] body) {
        this.result = result;
        this.body = body;
    }

    public T get() {
        return result;
    }

    public byte[] getByteArray() {
        return body;
    }
}
