package item

import entity.HomeListItem

/** The home page's entry of the host itself, which closes the list. */
data class HostIdItem(val hostId: String) : HomeListItem
