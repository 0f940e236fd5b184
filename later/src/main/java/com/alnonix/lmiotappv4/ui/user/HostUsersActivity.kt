/*
 * Lists the users of one host and opens user creation from the menu. The host id from the intent
 * is kept in hostId. initView starts collecting usersFlow into the adapter, or into a toast on
 * failure. onResume asks the view model for the users whenever the screen comes to the front, and
 * the add item starts the create screen for the same host.
 */
package com.alnonix.lmiotappv4.ui.user

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityHostUsersBinding
import com.alnonix.lmiotappv4.extensions.collectResult
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import n9.TextListAdapter
import toast.showToast
import java.io.Serializable

/** A host's users (its admin's view); the menu creates a host user. */
@AndroidEntryPoint(BaseActivity::class)
class HostUsersActivity : Hilt_HostUsersActivity() {

    private val binding by viewBinding(ActivityHostUsersBinding::inflate)
    private val viewModel by viewModels<HostUsersViewModel>()
    private val adapter = TextListAdapter<HostUserList.Recv.User>({ "${it.id}  ${it.userRights}" })
    private lateinit var hostId: String

    override fun initView() {
        // Finishing here returns before hostId is set, so onResume reads hostId only after
        // checking that it was initialized.
        hostId = intent.getStringExtra("hostId") ?: return finish()
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setTitle(R.string.home_settings_users)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // A null userList is shown as an empty list.
        viewModel.usersFlow.collectResult(lifecycle, success = { adapter.setItems(it.userList ?: emptyList()) },
            failure = { showToast(it.errorMessage()) })
    }

    // Read again on each return, so a user just created shows.
    override fun onResume() {
        super.onResume()
        if (::hostId.isInitialized) viewModel.getUsers(hostId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id doubles as the item id, which onOptionsItemSelected matches to
        // start user creation.
        menu.add(Menu.NONE, R.string.add, Menu.NONE, R.string.add).setShowAsAction()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.string.add) {
            startActivity(HostUsersCreateActivity.createIntent(this, hostId))
            true
        } else super.onOptionsItemSelected(item)

    object Launcher {
        /** Opens the users of [hostId]; [config] is a user a QR code brought, when one did. */
        fun start(context: Context, hostId: String, config: Serializable?) {
            context.startActivity(Intent(context, HostUsersActivity::class.java).putExtra("hostId", hostId).putExtra("config", config))
        }
    }
}
