/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): Response, what a callback
 * gets: the converted body on success, the exception on failure.
 */
package com.lzy.okgo.model;

public final class Response<T> {

    private T body;
    private Throwable exception;

    private Response() {
    }

    public static <T> Response<T> success(T body) {
        Response<T> r = new Response<>();
        r.body = body;
        return r;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> r = new Response<>();
        r.exception = exception;
        return r;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
