package msgdialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The progress of a JD lock's password sync: a message that changes, and cancel. */
class SyncDialog(context: Context) : AlertDialog(context) {

    fun setMessage(@StringRes message: Int) = setMessage(context.getString(message))

    fun setMessage(title: CharSequence?, message: CharSequence) {
        title?.let { setTitle(it) }
        setMessage(message)
    }

    fun setNegativeButton(@StringRes text: Int, onClick: () -> Unit) =
        setButton(BUTTON_NEGATIVE, context.getString(text)) { _, _ -> onClick() }
}
