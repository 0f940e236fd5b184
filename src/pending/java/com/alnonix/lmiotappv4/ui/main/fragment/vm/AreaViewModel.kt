package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.data.area.AreaSection
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Area
import dd.l_2
import f8.AreaRepository
import i5.b_2
import u9.AreaCollector

class AreaViewModel(repository: AreaRepository) : ViewModel() {

    private val repository: AreaRepository = repository

    /**
     * Starts as null, so getAreaList must accept a null keyword until one is set.
     */
    private val keywordFlow = b_2.h<String?>(null)
    private val areasCache = hashMapOf<String, ArrayList<Area>>()

    /**
     * 分区
     * */
    val sections = arrayListOf<AreaSection>()

    // Each new keyword replaces the previous repository query; results pass through AreaCollector.
    val areasByKeyword = gb_2.W0(l_2(keywordFlow)) { keyword ->
        gb_2.T(this)
        repository.getAreaList(keyword).b(AreaCollector(this, this@AreaViewModel))
    }

    /**
     * Requests carry Unit, so an emission is only a trigger and the outcome arrives on
     * sectionResults; areaRequests below works the same way.
     */
    private val sectionRequests = d0_2.b<Unit>(0, 7)
    val sectionResults = sectionRequests.asRepositoryResultSharedFlow()

    private val areaRequests = d0_2.b<Unit>(0, 7)
    val areaResults = areaRequests.asRepositoryResultSharedFlow()
}
