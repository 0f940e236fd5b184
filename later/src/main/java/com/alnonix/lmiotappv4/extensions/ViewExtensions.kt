/*
 * Extension helpers for views, menu items and dialogs. They set visibility and background tint,
 * and switch light or dark system-bar icons through the view's window insets controller.
 * simpleInput turns a MaterialDialog into a text prompt: it inflates an input layout and applies
 * focus, prefill, hint and input type to its EditText. It also keeps the positive button's enabled
 * state in step with the text as it changes, and returns the same dialog so calls can be chained.
 */
package com.alnonix.lmiotappv4.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton.POSITIVE
import com.afollestad.materialdialogs.actions.hasActionButtons
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.callbacks.onPreShow
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.utils.MDUtil.maybeSetTextColor
import com.afollestad.materialdialogs.utils.MDUtil.textChanged
import com.alnonix.lmiotappv4.R

fun View.backgroundTint(@ColorInt color: Int) {
    backgroundTintList = ColorStateList.valueOf(color)
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.navigationDarkMode() {
    // When no insets controller is returned, the safe call skips the change.
    ViewCompat.getWindowInsetsController(this)?.apply {
        isAppearanceLightNavigationBars = false
    }
}

fun View.navigationLightMode() {
    ViewCompat.getWindowInsetsController(this)?.apply {
        isAppearanceLightNavigationBars = true
    }
}

fun MenuItem.setShowAsAction() {
    setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
}

@SuppressLint("CheckResult")
fun MaterialDialog.simpleInput(
    hint: String? = null,
    @StringRes hintRes: Int? = null,
    prefill: CharSequence? = null,
    @StringRes prefillRes: Int? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    maxLength: Int? = 10,
    waitForPositiveButton: Boolean = true,
    allowEmpty: Boolean = false,
    callback: ((dialog: MaterialDialog, text: CharSequence) -> Unit)? = null
): MaterialDialog {
    this.customView(R.layout.dialog_input)

    val inputEditText: EditText = this.findViewById(R.id.md_input_message)

    val resources = windowContext.resources

    // Focus and the keyboard request run just before showing, so the user can type at once.
    onPreShow {
        // Allow the user to input instantly
        inputEditText.apply {
            requestFocus()
            val inputMethodManager = windowContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(this, 1)
        }
    }

    // Adds an OK button only when the caller set none, so the enable and disable calls below have
    // a positive button to act on.
    if (!hasActionButtons()) {
        positiveButton(android.R.string.ok)
    }

    // When waiting, the callback gets the text on a positive click; otherwise it gets each change.
    if (callback != null && waitForPositiveButton)
        positiveButton(click = { callback.invoke(this@simpleInput, inputEditText.text ?: "") })

    // An explicit prefill wins over prefillRes; with neither, the text is empty and the button
    // starts disabled unless allowEmpty.
    val prefillToUse = prefill ?: if (prefillRes != null) resources.getString(prefillRes) else ""
    if (prefillToUse.isNotEmpty()) {
        inputEditText.setText(prefillToUse)
        onShow {
            // Puts the caret after the prefilled text once the dialog is shown.
            inputEditText.setSelection(prefillToUse.length)
        }
    }
    setActionButtonEnabled(
        POSITIVE,
        allowEmpty || prefillToUse.isNotEmpty()
    )

    val hintToUse = hint ?: hintRes?.run { resources.getString(this) }
    inputEditText.apply {
        this.hint = hintToUse
        this.inputType = inputType
        maybeSetTextColor(windowContext, R.attr.md_color_content, R.attr.md_color_hint)
        bodyFont
            ?.let {
                this.typeface = it
            }

    }

    // With the default maxLength of 10 and allowEmpty false, typing 11 characters passes the empty
    // check, then fails 11 <= 10, so the button is disabled. At length 0 the length check is
    // skipped, so it cannot re-enable an empty field. A maxLength of 0 or below sets no limit.
    inputEditText.textChanged { charSequence ->
        if (!allowEmpty)
            setActionButtonEnabled(
                POSITIVE,
                charSequence.isNotEmpty()
            )
        if (maxLength != null) {
            val curInputLength = inputEditText.text?.length ?: 0
            if ((allowEmpty || curInputLength != 0)
                && maxLength > 0
            )
                setActionButtonEnabled(
                    POSITIVE,
                    curInputLength <= maxLength
                )
        }
        if (!waitForPositiveButton)
            callback?.invoke(this@simpleInput, charSequence)
    }
    return this
}

fun View.statusBarDarkMode() {
    ViewCompat.getWindowInsetsController(this)?.apply {
        isAppearanceLightStatusBars = false
    }
}

fun View.statusBarLightMode() {
    ViewCompat.getWindowInsetsController(this)?.apply {
        isAppearanceLightStatusBars = true
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Shows the view when [visible], else hides it (gone). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
