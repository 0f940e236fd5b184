package com.taltatro.tools.knife.qrscanner

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

/**
 * 二维码结果点展示
 */
@SuppressLint("ViewConstructor")
internal class QrResultPointView(context: Context) : View(context, null, 0) {
}
