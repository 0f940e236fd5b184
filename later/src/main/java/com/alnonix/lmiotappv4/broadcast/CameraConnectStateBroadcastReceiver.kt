/*
 * Listens for the camera SDK's connect-state broadcast and saves or clears the camera's password
 * in PreferencesDataStore, under a key built from the camera id; broadcasts with any other action
 * are ignored.
 */
package com.alnonix.lmiotappv4.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import datastore.PreferencesDataStore

class CameraConnectStateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "com.taltatro.camerasdk.broadcast.CAMERA_CONNECT_STATE") {
            // A missing state extra reads as 0, which matches neither branch, so nothing is
            // written.
            val state = intent.getIntExtra("state", 0)
            val cameraId = intent.getStringExtra("cameraId")
            // A missing password becomes an empty string, so state 1 without a password writes the
            // same value as clearing.
            val cameraPassword = intent.getStringExtra("cameraPassword") ?: ""
            // Broadcasts without a cameraId change nothing.
            cameraId?.let {
                // -1 清除已保存的密码，1 保存传入的密码
                when (state) {
                    -1 -> {
                        PreferencesDataStore.put(PreferencesDataStore.cameraKey(it), "")
                    }
                    1 -> {
                        PreferencesDataStore.put(PreferencesDataStore.cameraKey(it), cameraPassword)
                    }
                }
            }
        }
    }

}
