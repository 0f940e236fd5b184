/*
 * An activity whose creation runs only the onCreate logic of BaseActivity, with no setup of its
 * own.
 */
package com.alnonix.lmiotappv4.ui.device.detail.activity

import android.os.Bundle
import com.alnonix.lmiotappv4.base.BaseActivity

class JDLockListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
