/*
 * Holds the app-wide current theme and pushes changes to listeners keyed by their LifecycleOwner.
 * Callers read colours through getPrimaryColor or getSecondaryColor, which use the enum colours
 * for DEFAULT and otherwise resolve attributes from the given theme. setTheme updates the state
 * and notifies every listener in the map. Entries are dropped when their owner reports ON_STOP,
 * which needs ThemeManager to be added as an observer on that owner's lifecycle.
 */
package com.alnonix.lmiotappv4.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

object ThemeManager : LifecycleEventObserver {

    interface ThemeListener {
        fun onThemeChanged(theme: Theme)
    }

    /**
     * Each owner maps to at most one listener, so putting a second listener under the same owner
     * replaces the first.
     */
    val listeners by lazy { hashMapOf<LifecycleOwner, ThemeListener>() }

    var currentTheme: Theme = Theme.DEFAULT

    fun getPrimaryColor(context: Context): Int {
        // DEFAULT returns its enum colour without reading the theme; other themes resolve colorPrimary
        // from the context's theme and fall back to the enum colour when it does not resolve.
        when (currentTheme) {
            Theme.DEFAULT -> {
                return currentTheme.colorPrimary
            }
            else -> {
                val typedValue = TypedValue()
                return if (context.theme.resolveAttribute(
                        android.R.attr.colorPrimary, typedValue, true
                    )
                ) {
                    ContextCompat.getColor(context, typedValue.resourceId)
                } else {
                    currentTheme.colorPrimary
                }
            }
        }
    }


    /**
     * DEFAULT returns a fixed literal that equals DEFAULT's own colorSecondary. Every other theme,
     * NIGHT included, resolves android colorSecondary from the activity's theme and falls back to
     * the enum colour when the attribute does not resolve.
     */
    fun getSecondaryColor(activity: FragmentActivity): Int {
        when (currentTheme) {
            Theme.DEFAULT -> {
                return Color.parseColor("#FF03DAC5")
            }
            else -> {
                val typedValue = TypedValue()
                return if (activity.theme.resolveAttribute(
                        android.R.attr.colorSecondary, typedValue, true
                    )
                ) {
                    ContextCompat.getColor(activity, typedValue.resourceId)
                } else {
                    currentTheme.colorSecondary
                }
            }
        }
    }

    fun setTheme(value: Theme) {
        // Setting the theme that is already current returns early, so listeners are only told
        // about real changes.
        if (value == currentTheme)
            return
        currentTheme = value
        // Listeners are called in HashMap iteration order, which is unspecified, and each receives
        // the new theme.
        listeners.forEach { it.value.onThemeChanged(currentTheme) }
    }

    /**
     * Only ON_STOP removes the source's listener. Every other event is ignored, so an owner that
     * stops stays unsubscribed even if it later starts again.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                listeners.remove(source)
            }
            else -> return
        }
    }
}
