/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): Progress of a download.
 */
package com.lzy.okgo.model;

public class Progress {
    /** Bytes received so far. */
    public long currentSize;
    /** Bytes in all, -1 when the server gave no length. */
    public long totalSize = -1;
    /** currentSize / totalSize, 0 while totalSize is unknown. */
    public float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? currentSize / (float) totalSize : 0f;
    }
}
