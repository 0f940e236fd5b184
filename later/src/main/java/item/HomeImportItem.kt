package item

import com.alnonix.lmiotappv4.model.HomeItem

/** A row of the import list. */
sealed interface HomeImportItem {

    /**
     * A row: [type] 1 an entry that can be checked ([item] its home page entry), 2 a section's
     * title with its [count], 3 the "default" row.
     */
    class Header(val title: String, val count: Int, val item: HomeItem?, val type: Int) : HomeImportItem {
        var checked = false
    }
}
