package click

import android.view.View
import android.widget.CompoundButton

/**
 * Runs [block] on a click, but drops a click that comes within [interval] ms of the last one it
 * ran, so a double tap starts one action.
 */
fun View.onClick(interval: Long = 800, block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (last == 0L || now - last >= interval) {
            last = now
            block(it)
        }
    }
}

/**
 * Runs [block] when the button's checked state changes, but drops a change that comes within
 * [interval] ms of the last one it ran.
 */
fun CompoundButton.setOnDebouncedCheckedChangeListener(interval: Long = 800, block: (CompoundButton) -> Unit) {
    var last = 0L
    setOnCheckedChangeListener { button, _ ->
        val now = System.currentTimeMillis()
        if (last == 0L || now - last >= interval) {
            last = now
            block(button)
        }
    }
}
