/*
 * Shows short toasts from a context or fragment; the fragment forms go through requireContext, so
 * the fragment must be attached.
 */
package toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.showToast(text: CharSequence?) {
    // A null text shows an empty toast.
    Toast.makeText(this, text ?: "", Toast.LENGTH_SHORT).show()
}

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(text: CharSequence?) {
    requireContext().showToast(text)
}

fun Fragment.showToast(@StringRes resId: Int) {
    requireContext().showToast(resId)
}
