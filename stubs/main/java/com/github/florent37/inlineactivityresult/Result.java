/*
 * Replacement for inline-activity-result (com.github.florent37.inlineactivityresult, not served
 * by any registry): Result, what the started activity sent back.
 */
package com.github.florent37.inlineactivityresult;

import android.content.Intent;

public class Result {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public Result(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /** The intent the activity set with its result, or null. */
    public Intent getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + "}";
    }
}
