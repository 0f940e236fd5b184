package com.jalnelix.sdk.core.exception;

/**
 * An SDK failure as the callers see it: a code and a message. ExceptionHandler turns every error
 * of a cloud call into one.
 */
public class CustomerThrowable extends Exception {

    private final int code;

    public CustomerThrowable(int code, String message) {
        super(message);
        this.code = code;
    }

    public CustomerThrowable(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CustomerThrowable{code=" + code + ", message=" + getMessage() + '}';
    }
}
