package com.alnonix.lmiotappv4.utils

import java.text.Collator
import java.util.Locale

object PinyinSearchHelper {
    /** An item found and sorted by the pinyin of its Chinese text. */
    interface PinyinSource {
        fun chinese(): String
    }

    /** One entry of a pinyin list: its source, ordered by the pinyin of the source's text. */
    class PinyinItem(val data: PinyinSource) : Comparable<PinyinItem> {
        override fun compareTo(other: PinyinItem) = collator.compare(data.chinese(), other.data.chinese())
    }

    /** Chinese collation orders by pinyin. */
    private val collator: Collator = Collator.getInstance(Locale.CHINA)

    /** The sources as a list that sort() puts in pinyin order. */
    fun createPinyinList(sources: List<PinyinSource>): MutableList<PinyinItem> = sources.mapTo(ArrayList()) { PinyinItem(it) }
}
