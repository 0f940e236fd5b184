/*
 * Replacement for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex, not served by any
 * registry) over the support design BottomNavigationView: select a tab by index, read the
 * selected index, and switch the label's grow-on-select animation off and on.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean animationEnabled = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The index of the selected item, -1 when none is. */
    public int getCurrentItem() {
        Menu menu = getMenu();
        int selected = getSelectedItemId();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == selected) return i;
        }
        return -1;
    }

    /** Selects the item at index, as a tap would (the selection listener hears it). */
    public void setCurrentItem(int index) {
        Menu menu = getMenu();
        if (index < 0 || index >= menu.size()) throw new IndexOutOfBoundsException("index " + index);
        setSelectedItemId(menu.getItem(index).getItemId());
    }

    /**
     * Whether a selected item's label grows. Off: each item's large label takes its small
     * label's size, so selecting moves nothing; on again: the large labels get their size back.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        if (enable == animationEnabled) return this;
        animationEnabled = enable;
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) return this;
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            TextView large = item.findViewById(android.support.design.R.id.largeLabel);
            TextView small = item.findViewById(android.support.design.R.id.smallLabel);
            if (large == null || small == null) continue;
            if (!enable) {
                large.setTag(android.support.design.R.id.largeLabel, large.getTextSize());
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            } else if (large.getTag(android.support.design.R.id.largeLabel) instanceof Float) {
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) large.getTag(android.support.design.R.id.largeLabel));
            }
        }
        return this;
    }
}
