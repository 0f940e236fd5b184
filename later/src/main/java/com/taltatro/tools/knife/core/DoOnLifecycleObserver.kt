/*
 * Lifecycle observer whose create, start and resume callbacks do nothing; pause, stop and destroy
 * keep the interface's empty defaults.
 */
package com.taltatro.tools.knife.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 *
 *
 * Describe：空 Lifecycle 的默认实现
 *
 */
class DoOnLifecycleObserver : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }
}
