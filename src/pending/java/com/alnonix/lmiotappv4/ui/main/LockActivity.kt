package com.alnonix.lmiotappv4.ui.main

import android.os.Bundle

import b4.PatternListener

import c4.PatternHelper

import com.google.android.gms.internal.mlkit_common.SharedFlows
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityLockBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding

import da.PreferencesDataStore

import m9.ResetPatternTask
import m9.UnlockTask

class LockActivity : BaseActivity() {

    companion object {
        const val defaultIndex: Int = 0
    }

    val mViewBinding: ActivityLockBinding by SharedFlows.viewBinding(ActivityLockBinding::inflate, this, true)

    /**
     * The saved pattern is read only once here, so a pattern changed while this activity is alive
     * is not picked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * 设置状态栏和导航栏高度
         */
        setSystemBarSizeMarginAndPadding(
            mViewBinding.root,
            fitLeftSystemWindow = true,
            padding = true
        )
        // 获取保存的规律
        val savePattern =
            PreferencesDataStore.read(PreferencesDataStore.patternKey) as String? ?: ""
        // 监听解锁事件
        mViewBinding.patternLockView.q.add(object : PatternListener {
            // Only onComplete does anything. Start, progress and clear events are ignored.
            override fun onStarted() {}
            override fun onProgress() {}
            // A match is exact string equality with the key that PatternHelper builds from the
            // drawn cells.
            override fun onComplete(pattern: ArrayList<*>?) {
                //将PatternView中的规律转换成string
                val input = PatternHelper.toKey(mViewBinding.patternLockView, pattern)
                // 判断规律是否相同
                if (input == savePattern) {
                    // The one-second delay keeps the drawn pattern on screen before unlocking.
                    mViewBinding.patternLockView.postDelayed(UnlockTask(this@LockActivity), 1000)
                } else {
                    // 不同设置提示恢复规律
                    mViewBinding.patternLockView.viewMode = 2
                    mViewBinding.lockLabelTv.setText(R.string.personal_pattern_incorrect)
                    // The reset runs after the same one-second delay, so the wrong-pattern mode
                    // and message stay visible until then.
                    mViewBinding.patternLockView.postDelayed(ResetPatternTask(this@LockActivity), 1000)
                }
            }
            override fun onCleared() {}
        })
    }
}
