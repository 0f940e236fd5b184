/*
 * Runs QR scanning with CameraX. bindCamera binds a back-camera preview and an image analysis use
 * case to the activity, and a QrAnalyzer on one background executor reports decoded barcodes to
 * showResults. showResults stops analysis, unbinds the camera, may vibrate, shows the captured
 * frame and places a tappable marker over each code. A single code goes to onResult at once, while
 * several wait for a tap or a reset. resumeScanning clears the markers, rebinds the camera and
 * re-enables analysis after 1.5 s.
 */
package com.taltatro.tools.knife.qrscanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alnonix.lmiotappv4.R
import com.google.mlkit.vision.barcode.common.Barcode
import qrscan.QrAnalyzer
import qrscan.QrCode
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * 二维码扫描控制
 */
internal class QrCameraX(
    private val activity: AppCompatActivity,
    private val onResult: (QrCode)  -> Unit
) : DefaultLifecycleObserver {
    /**
     * This is set only once bindCamera's future resolves, so an unbind in showResults before the
     * first bind does nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * 预览
     */
    private val preview: Preview by lazy(LazyThreadSafetyMode.NONE) {
        // These lazies use no locking and are first read on the main executor inside bindCamera,
        // so previewView has already been checked non-null when the !! runs.
        val preview = Preview.Builder()
            .build()
        val surfaceProvider = previewView!!.surfaceProvider
        preview.setSurfaceProvider(surfaceProvider)
        preview
    }

    /**
     * 扫码回调
     */
    private val imageAnalysis: ImageAnalysis by lazy(LazyThreadSafetyMode.NONE) {
        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so it sees the
        // newest frame instead of a queue.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        val qrAnalyzer = QrAnalyzer { bitmap, results ->
            // ML Kit answers on the main thread
            showResults(this@QrCameraX, bitmap, results, container!!)
        }
        // Keeping this reference lets showResults and resumeScanning switch the enable flag, but
        // it stays null until imageAnalysis is first built.
        this@QrCameraX.analyzer = qrAnalyzer
        // 在分析线程上设置分析器
        analysis.setAnalyzer(executor, qrAnalyzer)
        analysis
    }

    private val cameraSelector: CameraSelector by lazy(LazyThreadSafetyMode.NONE) {
        CameraSelector.DEFAULT_BACK_CAMERA
    }

    private val mainHandler: Handler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    var previewView: PreviewView? = null
    var container: FrameLayout? = null
    /**
     * One thread runs all frame analysis. onDestroy shuts it down, so the instance cannot analyse
     * again after its activity is destroyed.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var analyzer: QrAnalyzer? = null

    /**
     * The vibrator is fetched on the first vibrating result and reused after that.
     */
    private var vibrator: Vibrator? = null
    var vibrateEnabled: Boolean = true

    /**
     * 扫码结果图标
     */
    private var remindView: QrResultRemindView? = null
    /**
     * The result and remind views are each created and added once, then only hidden and shown
     * again.
     */
    private var resultView: QrResultView? = null

    /**
     * The marker background is loaded on first use and shared by every marker view.
     */
    private var pointDrawable: Drawable? = null

    /**
     * Registering here ties onDestroy cleanup to the activity without any call from the caller.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Clears only the container reference, leaving previewView set, and stops the analysis thread.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        container = null
        owner.lifecycle.removeObserver(this)
        executor.shutdown()
    }

    /**
     * 清除扫码结果视图
     */
    fun clearResultViews() {
        // Nothing happens once the container is cleared. Markers are removed, while the result and
        // remind views are only hidden so they can be reused.
        val group = container ?: return
        // Markers are collected first and removed afterwards, because removing inside the index
        // loop would shift later children down and skip some.
        val removeViews: MutableList<View> = ArrayList()
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is QrResultPointView) {
                removeViews.add(child)
            }
            if (child is QrResultView || child is QrResultRemindView) {
                child.visibility = View.GONE
            }
        }
        for (view in removeViews) {
            group.removeView(view)
        }
        removeViews.clear()
    }

    /**
     * 恢复继续扫码
     */
    fun resumeScanning() {
        clearResultViews()
        // 重新绑定
        bindCamera()
        // 延时 1.5s 后恢复分析
        mainHandler.postDelayed({
            analyzer?.enable = true
        }, 1500)
    }

    /**
     * 扫描结果处理
     */
    companion object {
        /**
         * This runs as the analyzer callback. Because it sits in the companion, it reaches the
         * scanner's private fields through the scanner argument.
         */
        private fun showResults(
            scanner: QrCameraX,
            bitmap: Bitmap?,
            results: List<Barcode>,
            container: FrameLayout
        ) {
            // Analysis is switched off before unbinding, and only resumeScanning turns it back on.
            scanner.analyzer?.enable = false
            // 暂停预览
            scanner.cameraProvider?.unbindAll()
            if (scanner.vibrateEnabled) {
                if (scanner.vibrator == null) {
                    // API 31 and later take the default vibrator from VibratorManager, and older
                    // versions use VIBRATOR_SERVICE.
                    scanner.vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val vibratorManager: VibratorManager =
                            scanner.activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vibratorManager.defaultVibrator
                    } else {
                        scanner.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    }
                }
                val milliseconds = 30L
                // API 26 and later use a 30 ms one-shot effect at default amplitude, and older
                // versions pass the duration directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    scanner.vibrator?.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    scanner.vibrator?.vibrate(milliseconds)
                }
            }
            scanner.clearResultViews()
            // Without a bitmap no captured frame is shown, only markers.
            if (bitmap != null) {
                if (scanner.resultView == null) {
                    scanner.resultView = QrResultView(container.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    container.addView(scanner.resultView)
                } else {
                    scanner.resultView?.visibility = View.VISIBLE
                }
                scanner.resultView?.setImageBitmap(bitmap)
            }
            val bmW = bitmap?.width ?: 0
            val bmH = bitmap?.height ?: 0
            // Each barcode with a bounding box gets a marker at its center mapped from bitmap to
            // container coordinates, and barcodes without a box get none.
            for (result in results) {
                result.boundingBox?.apply {
                    val centerX = centerX()
                    val centerY = centerY()
                    val containerW = container.measuredWidth
                    val containerH = container.measuredHeight
                    val scaleX = containerW * 1f / bmW.toFloat()
                    val scaleY = containerH * 1f / bmH.toFloat()
                    val point = Point()
                    // The larger scale matches the CENTER_CROP result view. For a 480x640 bitmap
                    // in a 1080x1920 container, scaleX is 2.25 and scaleY is 3.0, so realScale is
                    // 3.0.
                    val realScale = if ((scaleX < scaleY)) scaleY else scaleX
                    // viewWidth is the whole horizontal overflow and is halved below, while
                    // viewHeight is halved here. In the 480x640 example viewWidth is 360 and
                    // viewHeight is 0, so a center of (240, 320) maps to (540, 960).
                    val viewWidth = abs(bmW * realScale - containerW)
                    val viewHeight = abs(bmH * realScale - containerH) / 2
                    point.x = (centerX * realScale - viewWidth / 2f).toInt()
                    point.y = (centerY * realScale - viewHeight).toInt()
                    val qrResultPointView = QrResultPointView(container.context)
                    // Markers are 96x96 pixels, and x and y place their top-left corner on the
                    // mapped point.
                    val params = ViewGroup.LayoutParams(96, 96)
                    qrResultPointView.x = point.x.toFloat()
                    qrResultPointView.y = point.y.toFloat()
                    qrResultPointView.layoutParams = params
                    if (scanner.pointDrawable == null) {
                        scanner.pointDrawable = ContextCompat.getDrawable(
                            container.context,
                            R.drawable.qrscanner_shape_qr_ponit
                        )
                    }
                    qrResultPointView.background = scanner.pointDrawable!!
                    // Tapping a marker delivers that barcode's raw value, which is how one code is
                    // chosen when several are shown.
                    qrResultPointView.setOnClickListener { scanner.onResult(QrCode(result.rawValue)) }
                    container.addView(qrResultPointView)
                }
            }
            // One code is delivered at once. With several, the remind view stays until a marker is
            // tapped or its onReset calls resumeScanning. With none, nothing is delivered and no
            // remind view appears.
            if (results.size == 1) {
                scanner.onResult(QrCode(results[0].rawValue))
            } else if (results.size > 1) {
                if (scanner.remindView == null) {
                    scanner.remindView = QrResultRemindView(container.context)
                    scanner.remindView?.onReset = { scanner.resumeScanning() }
                    container.addView(scanner.remindView)
                } else {
                    scanner.remindView?.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * 绑定摄像头
     */
    fun bindCamera() {
        // Returns silently until both previewView and container have been set.
        previewView ?: return
        container ?: return
        // 获取 CameraProvider 实例
        val providerFuture = ProcessCameraProvider.getInstance(activity)
        // The listener runs on the main executor, where the unsynchronized preview and
        // imageAnalysis lazies are first built.
        providerFuture.addListener({
            // Without CameraX or a back camera (a phone without one, or Robolectric's) nothing is bound.
            try {
                val provider = providerFuture.get()
                cameraProvider = provider
                // Unbinding first lets resumeScanning call this again without binding the use
                // cases twice.
                provider.unbindAll()
                // Binding to the activity makes CameraX open and close the camera with the
                // activity's lifecycle.
                provider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(activity))
    }

}
