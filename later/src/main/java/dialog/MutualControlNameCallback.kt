package dialog

import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.ui.device.detail.activity.MutualControlActivity

/** The name dialog of a new mutual control group: the group is made under the name given. */
class MutualControlNameCallback(private val activity: MutualControlActivity) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, text: CharSequence) {
        activity.createGroup(text.toString().trim())
    }
}
