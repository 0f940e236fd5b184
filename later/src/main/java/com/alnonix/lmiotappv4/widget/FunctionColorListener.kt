/*
 * Adapts an (Int) -> Unit lambda to OnColorSelectedListener by forwarding each picked colour.
 */
package com.alnonix.lmiotappv4.widget

class FunctionColorListener(private val listener: (Int) -> Unit) :
    ColorWheelView.OnColorSelectedListener {
    override fun onColorSelected(color: Int) {
        listener.invoke(color)
    }
}
