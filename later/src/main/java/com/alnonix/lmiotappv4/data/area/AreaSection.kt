/*
 * Holds one row of a sectioned list: a header flag with its title, or an Area.
 */
package com.alnonix.lmiotappv4.data.area

import com.alnonix.lmiotappv4.model.Area

data class AreaSection(
    var isHeader: Boolean = false,
    var header: String ="",
    var area: Area? = null
)
