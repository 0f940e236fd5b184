/*
 * Pairs a string resource and a drawable resource with an optional action.
 */
package com.alnonix.lmiotappv4.data.alnonix

data class PersonalItem(
    val stringResId: Int,
    val iconDrawableResId: Int,
    val runnable: Runnable?
)
