package n9

import android.content.Intent
import android.view.LayoutInflater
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
        PersonalItem(R.string.main_personal_item_lock, R.drawable.ic_fragment_personal_lock, null),
        PersonalItem(R.string.main_personal_item_settings, R.drawable.ic_fragment_personal_setting) {
            startActivity(Intent(requireContext(), SettingsActivity::class.java).putExtra("hostId", hostId))
        },
        PersonalItem(R.string.main_personal_item_devices, R.drawable.ic_fragment_personal_device, null),
        PersonalItem(R.string.main_personal_item_scenes, R.drawable.ic_fragment_personal_scene, null),
        PersonalItem(R.string.main_personal_item_message, R.drawable.ic_fragment_personal_message, null),
        PersonalItem(R.string.main_personal_message_push_settings, R.drawable.ic_fragment_personal_message) {
            startActivity(Intent(requireContext(), MessagePushSettingsActivity::class.java).putExtra("hostId", hostId))
        },
        PersonalItem(R.string.main_personal_item_about, R.drawable.ic_fragment_personal_about, null),
        PersonalItem(R.string.main_personal_item_apk_download, R.drawable.ic_fragment_personal_update) {
            startActivity(Intent(requireContext(), DownloadActivity::class.java).putExtra("hostId", hostId))
        },
    )

    override fun initView(view: View) {
        mainViewModel.mainHostFlow.collectWhileStarted { hostId = it?.id.orEmpty() }
        view.findViewById<TextView>(R.id.personal_user_id_tv).text =
            getString(R.string.main_personal_user_id, AppConfig.getUserId())
        val container = view.findViewById<LinearLayout>(R.id.personal_container)
        items().forEach { item ->
            PersonalItemsLayoutBinding.inflate(LayoutInflater.from(requireContext()), container, true).apply {
                iconIv.setImageResource(item.iconDrawableResId)
                titleTv.setText(item.stringResId)
                switchBtn.gone()
                rightIv.visible()
                item.runnable?.let { action -> root.onClick(800L) { action.run() } }
            }
        }
    }
}
