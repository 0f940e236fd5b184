package adapter

/** An item of a mixed list, shown by the row of its [viewHolderType]. */
interface ViewTypeItem {
    val viewHolderType: ViewHolderType
}
