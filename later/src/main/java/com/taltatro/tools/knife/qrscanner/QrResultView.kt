/*
 * Subclasses AppCompatImageView without adding behaviour and has only a Context constructor.
 */
package com.taltatro.tools.knife.qrscanner

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("ViewConstructor")
class QrResultView(context: Context): AppCompatImageView(context, null, 0) {

}
