/*
 * Shows a pattern lock screen in front of the main screen. The saved pattern is read once in
 * onCreate, and each finished drawing is compared with it as a string. A match opens MainActivity
 * after one second and closes this screen; a mismatch shows the incorrect-pattern state, then
 * resets the view after one second so the user can draw again.
 */
package com.alnonix.lmiotappv4.ui.main

import android.content.Intent
import android.os.Bundle

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener as PatternListener

import com.andrognito.patternlockview.utils.PatternLockUtils as PatternHelper

import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityLockBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding

import datastore.PreferencesDataStore

class LockActivity : BaseActivity() {

    companion object {
        const val defaultIndex: Int = 0
    }

    val mViewBinding: ActivityLockBinding by viewBinding(ActivityLockBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * 设置状态栏和导航栏高度
         */
        setSystemBarSizeMarginAndPadding(
            mViewBinding.root,
            statusPaddingTop = true,
            navPaddingBottom = true
        )
        // 获取保存的规律
        val savePattern =
            PreferencesDataStore[PreferencesDataStore.patternKey] ?: ""
        // 监听解锁事件
        mViewBinding.patternLockView.addPatternLockListener(object : PatternListener {
            // Only the finished pattern matters here, so the other listener callbacks do nothing.
            override fun onStarted() {}
            override fun onProgress(progressPattern: List<PatternLockView.Dot>?) {}
            // The pattern string follows the order the dots were drawn, so the same dots drawn in
            // a different order do not match.
            override fun onComplete(pattern: List<PatternLockView.Dot>?) {
                //将PatternView中的规律转换成string
                val input = PatternHelper.patternToString(mViewBinding.patternLockView, pattern)
                // 判断规律是否相同
                if (input == savePattern) {
                    // The delay keeps the drawn pattern on screen briefly, and finish() removes
                    // the lock screen so Back from MainActivity does not return to it.
                    mViewBinding.patternLockView.postDelayed({
                        startActivity(Intent(this@LockActivity, MainActivity::class.java))
                        finish()
                    }, 1000)
                } else {
                    // 不同设置提示恢复规律
                    mViewBinding.patternLockView.setViewMode(2)
                    mViewBinding.lockLabelTv.setText(R.string.personal_pattern_incorrect)
                    // This code sets no limit on attempts; each reset puts the view back in its
                    // input state for another try.
                    mViewBinding.patternLockView.postDelayed({
                        mViewBinding.patternLockView.clearPattern()
                        mViewBinding.patternLockView.setViewMode(0)
                        mViewBinding.lockLabelTv.setText(R.string.personal_pattern_input)
                    }, 1000)
                }
            }
            override fun onCleared() {}
        })
    }
}
