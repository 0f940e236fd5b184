/*
 * Replacement for zxing-lite 1.x (com.king.zxing, not served by any registry): OnCaptureCallback.
 */
package com.king.zxing;

public interface OnCaptureCallback {

    /**
     * A code was decoded. Return true when the result is handled; false lets CaptureHelper go on
     * scanning.
     */
    boolean onResultCallback(String result);
}
