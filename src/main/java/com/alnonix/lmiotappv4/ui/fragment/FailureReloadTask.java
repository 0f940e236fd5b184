/*
 * Runnable that AreaImportCallback.onFailure posts: when it runs, it imports the callback's scene
 * list through its fragment.
 */
package com.alnonix.lmiotappv4.ui.fragment;

class FailureReloadTask implements Runnable {
    final AreaImportCallback callback;

    FailureReloadTask(AreaImportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.importScenes(callback.list);
    }
}
