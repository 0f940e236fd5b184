/*
 * Runnable that AreaImportCallback.onSuccess posts: when it runs, it imports the callback's scene
 * list through its fragment.
 */
package com.alnonix.lmiotappv4.ui.fragment;

class SuccessReloadTask implements Runnable {
    final AreaImportCallback callback;

    SuccessReloadTask(AreaImportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.importScenes(callback.list);
    }
}
