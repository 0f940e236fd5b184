package com.jalnelix.sdk.core.exception;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns any error of a cloud call into a CustomerThrowable with one of the codes below; a
 * CustomerThrowable (an error the cloud answered) passes as it is.
 */
public class ExceptionHandler {

    /** The cloud can't be reached. */
    public static final int NETWORK_ERROR = 1001;
    /** The cloud took too long. */
    public static final int TIMEOUT_ERROR = 1002;
    /** The answer can't be read. */
    public static final int PARSE_ERROR = 1003;
    /** The cloud answered with an HTTP error. */
    public static final int HTTP_ERROR = 1004;
    /** The token was refused. */
    public static final int AUTH_ERROR = 401;
    /** Anything else. */
    public static final int UNKNOWN_ERROR = 1000;

    public static CustomerThrowable handleException(Throwable e) {
        if (e instanceof CustomerThrowable) {
            return (CustomerThrowable) e;
        }
        if (e instanceof SocketTimeoutException) {
            return new CustomerThrowable(TIMEOUT_ERROR, "连接超时", e);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new CustomerThrowable(NETWORK_ERROR, "网络连接失败", e);
        }
        if (e instanceof JsonParseException || e instanceof org.json.JSONException) {
            return new CustomerThrowable(PARSE_ERROR, "数据解析错误", e);
        }
        if (e instanceof IOException) {
            return new CustomerThrowable(NETWORK_ERROR, "网络错误", e);
        }
        String message = e == null ? null : e.getMessage();
        return new CustomerThrowable(UNKNOWN_ERROR, message == null ? "未知错误" : message, e);
    }
}
