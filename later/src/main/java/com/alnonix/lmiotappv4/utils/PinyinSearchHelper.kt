package com.alnonix.lmiotappv4.utils

object PinyinSearchHelper {
    /** An item found and sorted by the pinyin of its Chinese text. */
    interface PinyinSource {
        fun chinese(): String
    }
}
