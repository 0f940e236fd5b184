package qrscan

import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Reads QR codes in the camera's frames with ML Kit. While [enable] is on, a frame in which codes
 * are found goes to [onResults] with the frame's picture; a frame is closed once it is read.
 */
class QrAnalyzer(private val onResults: (Bitmap?, List<Barcode>) -> Unit) : ImageAnalysis.Analyzer {

    @Volatile
    var enable = true

    private val scanner by lazy {
        BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
    }

    override fun analyze(image: ImageProxy) {
        if (!enable) {
            image.close()
            return
        }
        val bitmap = image.toBitmap()
        scanner.process(InputImage.fromBitmap(bitmap, image.imageInfo.rotationDegrees))
            .addOnSuccessListener { codes -> if (enable && codes.isNotEmpty()) onResults(bitmap, codes) }
            .addOnCompleteListener { image.close() }
    }
}
