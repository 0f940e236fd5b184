/*
 * Builds the personal page under the user id line, with one inflated row for each PersonalItem, in
 * the order items() returns. Rows read hostId when tapped, and mainHostFlow keeps it current, so
 * each screen gets the host of that moment. The pattern-lock row opens a dialog that sets a
 * pattern after two matching drawings, or clears the stored pattern when it is drawn again.
 * Subclasses can override items() to change the rows.
 */
package n9

import android.content.Intent
import android.view.LayoutInflater
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.taltatro.app.oem.zyyzn.ui.main.fragment.personal.ZyyznAboutActivity
import datastore.PreferencesDataStore
import toast.showToast
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.data.alnonix.PersonalItem
import com.alnonix.lmiotappv4.databinding.PersonalItemsLayoutBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.personal.BindPhoneActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessageHistoryActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.DownloadActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessagePushSettingsActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.SettingsActivity
import click.onClick
import config.AppConfig
import x7.BaseFragment

/**
 * The user's page: their id and the rows that open the user's and the host's settings. A row's
 * screen comes with that screen (a row without one does nothing yet).
 */
open class PersonalFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_personal

    private val mainViewModel by activityViewModels<MainViewModel>()

    /** The host logged in to ("" when none), which the settings are for. */
    protected var hostId = ""

    /** The rows, in their order. */
    protected open fun items(): List<PersonalItem> = listOf(
        PersonalItem(R.string.main_personal_item_bind, R.drawable.ic_fragment_personal_phone) {
            startActivity(Intent(requireContext(), BindPhoneActivity::class.java))
        },
        PersonalItem(R.string.main_personal_item_lock, R.drawable.ic_fragment_personal_lock) { showPatternLockDialog() },
        PersonalItem(R.string.main_personal_item_settings, R.drawable.ic_fragment_personal_setting) {
            // hostId is read when the row is tapped, not when items() builds the list, so it is ""
            // only if no host is known at that moment.
            startActivity(Intent(requireContext(), SettingsActivity::class.java).putExtra("hostId", hostId))
        },
        PersonalItem(R.string.main_personal_item_devices, R.drawable.ic_fragment_personal_device, null),
        PersonalItem(R.string.main_personal_item_scenes, R.drawable.ic_fragment_personal_scene, null),
        PersonalItem(R.string.main_personal_item_message, R.drawable.ic_fragment_personal_message) {
            MessageHistoryActivity.Launcher.start(requireContext(), hostId)
        },
        PersonalItem(R.string.main_personal_message_push_settings, R.drawable.ic_fragment_personal_message) {
            startActivity(Intent(requireContext(), MessagePushSettingsActivity::class.java).putExtra("hostId", hostId))
        },
        PersonalItem(R.string.main_personal_item_about, R.drawable.ic_fragment_personal_about) {
            startActivity(Intent(requireContext(), ZyyznAboutActivity::class.java))
        },
        PersonalItem(R.string.main_personal_item_apk_download, R.drawable.ic_fragment_personal_update) {
            startActivity(Intent(requireContext(), DownloadActivity::class.java).putExtra("hostId", hostId))
        },
    )

    override fun initView(view: View) {
        // No host maps to "", and that is what the settings, message, push and download screens
        // then receive.
        mainViewModel.mainHostFlow.collectWhileStarted { hostId = it?.id.orEmpty() }
        view.findViewById<TextView>(R.id.personal_user_id_tv).text =
            getString(R.string.main_personal_user_id, AppConfig.getUserId())
        val container = view.findViewById<LinearLayout>(R.id.personal_container)
        // Rows are added to the container in list order. An item whose runnable is null still
        // shows its icon, title and arrow, but it gets no click handler.
        items().forEach { item ->
            PersonalItemsLayoutBinding.inflate(LayoutInflater.from(requireContext()), container, true).apply {
                iconIv.setImageResource(item.iconDrawableResId)
                titleTv.setText(item.stringResId)
                // Every row hides its switch and shows the right arrow, whatever the item.
                switchBtn.gone()
                rightIv.visible()
                item.runnable?.let { action -> root.onClick(800L) { action.run() } }
            }
        }
    }

    // the pattern lock's row

    /**
     * Without a pattern: one drawn (4 dots at least) and drawn again the same becomes the lock,
     * asked at each start. With one: drawing it turns the lock off.
     */
    private fun showPatternLockDialog() {
        // The saved pattern is read once, when the dialog opens. Setting or clearing a pattern
        // closes the dialog, so the next opening reads the new value.
        val saved = PreferencesDataStore[PreferencesDataStore.patternKey].orEmpty()
        // This turns 280 dp into pixels: at a density of 2.0 the view is at least 560 pixels tall.
        val view = PatternLockView(requireContext()).apply { minimumHeight = (280 * resources.displayMetrics.density).toInt() }
        val dialog = MaterialDialog(requireContext()).customView(view = view)
        // Holds the first drawing while the user confirms it; it lives only as long as this
        // dialog.
        var first = ""
        view.addPatternLockListener(object : PatternLockViewListener {
            override fun onStarted() {}
            override fun onProgress(progressPattern: List<PatternLockView.Dot>?) {}
            override fun onCleared() {}
            override fun onComplete(pattern: List<PatternLockView.Dot>?) {
                val drawn = PatternLockUtils.patternToString(view, pattern)
                when {
                    // When a pattern is saved, drawing it again stores "" and so turns the lock
                    // off; the next opening then takes the set-up path.
                    saved.isNotEmpty() && drawn == saved -> {
                        PreferencesDataStore.put(PreferencesDataStore.patternKey, "")
                        showToast(R.string.main_personal_pattern_canceled)
                        dialog.dismiss()
                    }
                    // Any other drawing while a pattern is saved only shows an error, and the
                    // dialog stays open for another try.
                    saved.isNotEmpty() -> showToast(R.string.main_personal_pattern_error)
                    // A first drawing whose string is shorter than 4 characters is refused and not
                    // kept. The confirming drawing needs no such check, since it must equal the
                    // first.
                    first.isEmpty() && drawn.length < 4 -> showToast(R.string.main_personal_pattern_less_4)
                    first.isEmpty() -> {
                        first = drawn
                        showToast(R.string.main_personal_pattern_confirm)
                    }
                    // A matching second drawing is stored and closes the dialog. A different one
                    // (below) clears first, so set-up starts again from the first drawing.
                    drawn == first -> {
                        PreferencesDataStore.put(PreferencesDataStore.patternKey, drawn)
                        showToast(R.string.main_personal_pattern_setting_success)
                        dialog.dismiss()
                    }
                    else -> {
                        first = ""
                        showToast(R.string.main_personal_pattern_not_same)
                    }
                }
                // The clear is posted, so it runs after the listener returns and leaves the view
                // empty for the next drawing.
                view.post { view.clearPattern() }
            }
        })
        dialog.show()
    }
}
