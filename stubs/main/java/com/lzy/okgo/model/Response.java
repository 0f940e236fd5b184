/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): Response, what a callback
 * gets: the converted body on success, the exception on failure, and the raw HTTP status.
 */
package com.lzy.okgo.model;

public final class Response<T> {

    private T body;
    private Throwable exception;
    private int code = -1;
    private String message;

    private Response() {
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.body = body;
        if (rawResponse != null) {
            r.code = rawResponse.code();
            r.message = rawResponse.message();
        }
        return r;
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.exception = exception;
        if (rawResponse != null) {
            r.code = rawResponse.code();
            r.message = rawResponse.message();
        }
        return r;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
