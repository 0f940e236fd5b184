package com.alnonix.lmiotappv4.model.inf

import com.alnonix.lmiotappv4.model.HomeItem

/** What can be put on the home page: it makes the home page's entry for itself. */
interface IHomeItem {
    val homeItemId: String
    val homeItemHostId: String

    fun createHomeItem(order: Int?): HomeItem
}
