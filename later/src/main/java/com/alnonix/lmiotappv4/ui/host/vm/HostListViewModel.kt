/*
 * Exposes the hosts stored in the local database as a Flow taken straight from the host DAO, with
 * no network call or transformation.
 */
package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.alnonix.lmiotappv4.model.Host
import kotlinx.coroutines.flow.Flow
import repository.HostRepository

@HiltViewModel
class HostListViewModel @Inject constructor(repository: HostRepository) : ViewModel() {

    val hostList: Flow<List<Host>> = repository.database.hostDao().getHostList()

}
