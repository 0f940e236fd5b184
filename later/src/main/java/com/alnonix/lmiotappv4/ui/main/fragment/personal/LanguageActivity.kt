/*
 * Shows three language options and marks whichever one the user taps with a check icon. Each
 * option's click handler passes its own view id to updateCheckDrawables, which compares that id
 * against all three views so exactly one carries the check afterwards. The selection lives only in
 * the views' drawables: nothing here reads or stores it, and no option is checked when the screen
 * opens. A settings item is also added to the toolbar menu.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivitySettingsLanguageBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.viewBinding

class LanguageActivity : BaseActivity() {

    private val binding by viewBinding(ActivitySettingsLanguageBinding::inflate)

    /**
     * Assigned in initView; updateCheckDrawables must not run before that or the lateinit access
     * throws.
     */
    lateinit var mCheckDrawable: Drawable

    override fun initView() {
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)

        // The !! throws if the resource cannot be loaded; the same Drawable instance is placed on
        // whichever option is checked.
        mCheckDrawable = ContextCompat.getDrawable(this, R.drawable.svg_check)!!

        binding.languageChineseTv.onClick(800L) {
            updateCheckDrawables(it.id)
        }

        binding.languageTraditionalChineseTv.onClick(800L) {
            updateCheckDrawables(it.id)
        }

        binding.languageEnglishTv.onClick(800L) {
            updateCheckDrawables(it.id)
        }
    }

    /**
     * Passing null for the other positions also clears any start, top and bottom drawables; the
     * end slot follows layout direction, so the check sits on the right in left-to-right layouts
     * and on the left in right-to-left ones.
     */
    private fun updateCheckDrawables(id: Int) {
        binding.languageChineseTv.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (id == this.id) mCheckDrawable else null,
                null
            )
        }

        binding.languageTraditionalChineseTv.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (id == this.id) mCheckDrawable else null,
                null
            )
        }

        binding.languageEnglishTv.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (id == this.id) mCheckDrawable else null,
                null
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // R.string.setting serves as both the item id and the title resource, and
        // onOptionsItemSelected matches on that id.
        menu.add(0, R.string.setting, 0, R.string.setting)?.apply {
            setShowAsAction()
        }
        super.onCreateOptionsMenu(menu)
        // Returning true displays the menu whatever the superclass returned.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The item is consumed with no further action.
            R.string.setting -> true
            else -> super.onOptionsItemSelected(item)
        }
    }
}
