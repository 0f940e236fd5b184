/*
 * Callback pair for an activity result: onSuccess or onFailed, each given the Result.
 */
package com.github.florent37.inlineactivityresult.callbacks;

public interface ActivityResultListener {
    void onFailed(com.github.florent37.inlineactivityresult.Result result);

    void onSuccess(com.github.florent37.inlineactivityresult.Result result);
}
