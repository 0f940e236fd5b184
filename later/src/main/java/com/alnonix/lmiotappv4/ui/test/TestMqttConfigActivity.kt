/*
 * Test screen that reads an MQTT server address, port, account and password from four text fields
 * and saves them as the server info for the current OEM. A save click checks the fields in order
 * and stops with a toast at the first one that is missing or invalid. It then builds the server
 * info and stores it in a coroutine tied to this activity's lifecycle.
 */
package com.alnonix.lmiotappv4.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import click.onClick
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.data.qr.SwitchMqttServerInfo
import com.alnonix.lmiotappv4.databinding.ActivityTestMqttConfigBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import kotlinx.coroutines.launch
import mqtt.saveMqttServerInfo
import oem.OemManager
import toast.showToast

class TestMqttConfigActivity : BaseActivity() {
    private val binding by viewBinding(BindingInflater)

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    object BindingInflater : (LayoutInflater) -> ActivityTestMqttConfigBinding {
        override fun invoke(inflater: LayoutInflater): ActivityTestMqttConfigBinding {
            return ActivityTestMqttConfigBinding.inflate(inflater)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.apply {
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()

            saveBtn.onClick(800L) {
                val url = mqttUrlEt.text?.toString()
                if (url.isNullOrEmpty()) {
                    showToast("请输入服务器地址")
                    return@onClick
                }

                val portString = mqttPortEt.text?.toString()
                if (portString.isNullOrEmpty()) {
                    showToast("请输入服务器端口")
                    return@onClick
                }

                // toInt throws on any text that is not a plain integer, such as "18a3" or "1883 "
                // with a trailing space. The catch shows the same toast as an empty port and ends
                // the click.
                val port = try {
                    portString.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast("请输入服务器端口")
                    return@onClick

                }
                // Account and password are optional: a null text becomes an empty string and is
                // saved that way.
                val account = mqttAccountEt.text?.toString() ?: ""

                val password = mqttPasswordEt.text?.toString() ?: ""

                val mqttServerInfo = SwitchMqttServerInfo(
                    "",
                    url,
                    port,
                    account,
                    password,
                    OemManager.mOEM.info().code
                )
                // lifecycleScope cancels this save if the activity is destroyed before it
                // finishes.
                lifecycleScope.launch {
                    mqttServerInfo.saveMqttServerInfo(this@TestMqttConfigActivity)
                }

            }
        }
    }

}
