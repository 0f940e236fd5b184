/*
 * Shows the manufacturer details of one host. The host id comes from the launching intent, and the
 * host detail is fetched through the injected repository in the lifecycle scope. The first config
 * entry then fills one formatted text view. A failed request only shows a toast.
 */
package com.alnonix.lmiotappv4.ui.host

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import repository.HostRepository
import result.ApiResult
import toast.showToast
import javax.inject.Inject

/** The maker of the host ("hostId"): the company, contact, address and site its detail names. */
@AndroidEntryPoint(BaseActivity::class)
class ManufacturerInfoActivity : Hilt_ManufacturerInfoActivity() {

    @Inject
    lateinit var hostRepository: HostRepository

    override fun initView() {
        setContentView(R.layout.activity_manufacturer_info)
        setSupportActionBar(findViewById<AlnonixToolbar>(R.id.toolbar).toolbar)
        setupActionBar()
        setTitle(R.string.host_detail_manufacturer_info)
    }

    override fun initData() {
        // Without a host id nothing is requested and the screen closes; `return finish()` compiles
        // because finish() returns Unit.
        val hostId = intent.getStringExtra("hostId") ?: return finish()
        lifecycleScope.launch {
            when (val result = hostRepository.getHostDetail(hostId)) {
                is ApiResult.Failure -> showToast(result.errorMessage())
                is ApiResult.Success -> {
                    // A null or empty config list leaves the text view as the layout set it. Each
                    // null field below is passed as an empty string, so the format never shows
                    // "null".
                    val detail = result.data.config?.firstOrNull() ?: return@launch
                    findViewById<TextView>(R.id.manufacturer_info_tv).text = getString(
                        R.string.host_manufacturer_info, detail.manfacturer.orEmpty(), detail.company.orEmpty(),
                        detail.fae.orEmpty(), detail.tel.orEmpty(), detail.fax.orEmpty(), detail.companyAddr.orEmpty(),
                        detail.url.orEmpty()
                    )
                }
            }
        }
    }
}
