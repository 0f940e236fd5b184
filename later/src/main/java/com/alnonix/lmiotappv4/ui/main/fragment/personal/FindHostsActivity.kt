/*
 * Screen that lists hosts from the view model's lookup result, leaves out any host already in the
 * view model's host flow, and asks before syncing a tapped one. initView builds the toolbar, list
 * and adapter in code; initData starts two collectors on the view model's flows. Each emission of
 * known hosts replaces the activity's copy and triggers loadHosts, and each success result is
 * filtered against that copy before it reaches the adapter. The adapter must be assigned before
 * the first result is collected, because the result collector uses it without a check.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import attrs.attribute
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.FindHostViewModel
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import kotlinx.coroutines.launch
import listadapter.BaseListAdapter
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class FindHostsActivity : Hilt_FindHostsActivity() {

    private lateinit var mAlnonixToolbar: AlnonixToolbar

    private lateinit var mRecyclerView: RecyclerView

    private lateinit var mFindHostsAdapter: FindHostAdapter

    private val viewModel: FindHostViewModel by viewModels()

    /**
     * Copy of the hosts already known, used only as the exclusion list for lookup results. It is
     * cleared and refilled on every emission, so it never keeps stale entries.
     */
    private val hosts: MutableList<Host> = mutableListOf()

    override fun initData() {
        viewModel.run {
            val currentHosts = this.hosts
            lifecycle.coroutineScope.launch {
                // Collection runs while the lifecycle is at least CREATED and stops when the
                // activity is destroyed.
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    currentHosts.collect {
                        this@FindHostsActivity.hosts.run {
                            clear()
                            addAll(it)
                        }
                        // Launched in viewModelScope rather than the collector's scope, so the
                        // load is not a child of this collector and is not cancelled when
                        // collection stops. The local copy is refilled first, so the next result
                        // is filtered against the newest known hosts.
                        viewModelScope.launch {
                            loadHosts()
                        }
                    }
                }
            }
        }
        viewModel.run {
            val currentHostsResult = this.hostsResult
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    currentHostsResult.collect {
                        // Example: known ids A and B and a success result with A and C leaves only
                        // C in the adapter. The known ids are mapped again for every result host.
                        // Results other than Success and Failure leave the list as it is.
                        when (it) {
                            is ApiResult.Success -> {
                                // hide hosts that are already in the local list
                                mFindHostsAdapter.setItems(it.data.filter { host ->
                                    this@FindHostsActivity.hosts.map { known -> known.id }.contains(host.id).not()
                                })
                            }

                            is ApiResult.Failure -> {
                                // A failure only shows a toast, and the rows already shown stay
                                // unchanged.
                                this@FindHostsActivity.showToast(it.errorMessage())
                            }

                            else -> {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initView() {
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The toolbar gets top padding for the status bar, and the list below gets a bottom
            // margin for the navigation bar.
            AlnonixToolbar(this@FindHostsActivity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setSystemBarSizeMarginAndPadding(
                    this,
                    statusPaddingTop = true
                )
            }.also {
                // Assigned here because setSupportActionBar below reads mAlnonixToolbar once the
                // layout is set as content.
                this@FindHostsActivity.mAlnonixToolbar = it
                addView(it)
            }
            RecyclerView(this@FindHostsActivity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setSystemBarSizeMarginAndPadding(
                    this,
                    navMarginBottom = true
                )
                this.layoutManager = LinearLayoutManager(this@FindHostsActivity)
                this.addItemDecoration(ListDividerDecoration(this@FindHostsActivity))
            }.also {
                this@FindHostsActivity.mRecyclerView = it
                addView(it)
            }
        }.also {
            setContentView(it)
            setSupportActionBar(mAlnonixToolbar.toolbar)
        }
        setupActionBar()
        setTitle(R.string.main_personal_settings_item_find_host)
        // The adapter is created after the RecyclerView exists, since it is attached to
        // mRecyclerView at once. Row taps are routed to syncHost.
        FindHostAdapter(::syncHost).also {
            this@FindHostsActivity.mFindHostsAdapter = it
            this@FindHostsActivity.mRecyclerView.adapter = it
        }
    }

    /**
     * Nothing is sent until OK is pressed. Cancel only closes the dialog. The message shows the
     * host's id.
     */
    private fun syncHost(host: Host) {
        MaterialDialog(this, ModalDialog).show {
            title(R.string.notice)
            message(
                text = getString(
                    R.string.main_personal_settings_item_find_host_sync,
                    host.id
                )
            )
            positiveButton(R.string.ok) {
                viewModel.syncHost(host)
            }
            negativeButton(R.string.cancel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the RecyclerView's reference to the adapter when the activity is destroyed.
        mRecyclerView.adapter = null
    }

    companion object {
        const val NO_FLAGS = 0
    }

    /**
     * Renders each host as one TextView row showing its id and passes the tapped host to
     * itemClick.
     */
    class FindHostAdapter(
        private val itemClick: (Host) -> Unit
    ) : BaseListAdapter<Host>() {
        class HostViewHolder(val hostLabel: TextView) : RecyclerView.ViewHolder(hostLabel)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return TextView(parent.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                // Sizes are given in dp and converted to pixels. At a density of 2.0, the 56dp row
                // is 112px high and each 16dp side padding is 32px.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics).toInt()
                )
                setPadding(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt(),
                    0,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt(),
                    0
                )
                // If the theme attribute does not resolve, no background is set and the row keeps
                // the default TextView look.
                attribute(R.attr.selectableItemBackground)?.also { setBackgroundResource(it.toInt()) }
            }.run {
                HostViewHolder(this)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with(holder as HostViewHolder) {
                // The cast holds because onCreateViewHolder creates only HostViewHolder. data
                // holds the items last passed to setItems.
                val host = data[position]
                hostLabel.text = host.id
                // The listener is set again on every bind and captures the host at this position,
                // so a recycled row reports the host it now shows.
                itemView.onClick(800L) {
                    itemClick(host)
                }
            }
        }
    }
}
