/*
 * Replacement for inline-activity-result (com.github.florent37.inlineactivityresult, not served
 * by any registry): ActivityResultListener. RESULT_OK comes to onSuccess, any other result to
 * onFailed. It is the first commit's callback interface c.a_2 (b: success, a: failure) under its
 * real method names, so either kind of listener can be passed to InlineActivityResult.
 */
package com.github.florent37.inlineactivityresult.callbacks;

import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.c.a_2;

public interface ActivityResultListener extends a_2 {

    void onSuccess(Result result);

    void onFailed(Result result);

    @Override
    default void b(Result result) {
        onSuccess(result);
    }

    @Override
    default void a(Result result) {
        onFailed(result);
    }
}
