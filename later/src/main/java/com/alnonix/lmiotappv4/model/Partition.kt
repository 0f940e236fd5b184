/*
 * A list row holding only a label, drawn with the PARTITION view type.
 */
package com.alnonix.lmiotappv4.model

import adapter.ViewHolderType
import adapter.ViewTypeItem

class Partition(val text: String) : ViewTypeItem {
    override val viewHolderType: ViewHolderType = ViewHolderType.PARTITION
}
