package com.alnonix.lmiotappv4

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.idleUntil
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.splash.UserAgreementActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter

/**
 * The start command (see README): runs the later program in Robolectric as a phone would, a fresh
 * install started from ZyyznApplication and the launcher activity, with the broker and the
 * gateway/cloud stand-in on 127.0.0.1. It follows the screens the app opens (accepting the
 * agreement as the user would, then each tab of the main screen) and writes each screen reached
 * into later/target/run/ as a PNG and as its view tree in text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    private val out = File("target/run")
    private var screens = 0

    @Test
    fun run() {
        out.mkdirs()
        freshApp(agreed = false)
        try {
            val agreement = launch().get()
            assertTrue(agreement is UserAgreementActivity)
            save(agreement, "")
            agreement.findViewById<CheckBox>(R.id.user_cb).isChecked = true
            agreement.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
            pause(800)
            tap(agreement.findViewById(R.id.agree_btn))
            val main = show(MainActivity::class.java, nextStarted(agreement)).get()
            idleUntil(3000) { false }
            for (tab in listOf(
                R.id.navigation_home, R.id.navigation_area, R.id.navigation_voice, R.id.navigation_automation,
                R.id.navigation_personal
            )) {
                tap(main.findViewById(tab))
                save(main, main.resources.getResourceEntryName(tab))
            }
        } finally {
            closeAll()
        }
    }

    private fun save(activity: Activity, suffix: String) {
        val name = String.format("%02d-%s%s", ++screens, activity.javaClass.simpleName, if (suffix.isEmpty()) "" else "-$suffix")
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(out, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrintWriter(File(out, "$name.txt"), "UTF-8").use { tree(root, "", it) }
    }

    private fun tree(view: View, indent: String, text: PrintWriter) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()) else ""
        val words = if (view is TextView) " \"" + view.text + "\"" else ""
        text.println(indent + view.javaClass.simpleName + id + words)
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), "$indent  ", text)
    }
}
