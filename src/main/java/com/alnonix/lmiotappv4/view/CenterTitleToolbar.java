/*
 * Replaces the toolbar's built-in title with a centered, single-line TextView that the first
 * setTitle call creates and adds as a child; later calls only change its text.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;

public class CenterTitleToolbar extends Toolbar {

    private TextView titleView;

    public CenterTitleToolbar(Context context) {
        super(context);
    }

    public CenterTitleToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTitleToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource text and goes through the CharSequence overload, so both paths use
        // the centered view.
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle is never called, so the standard title stays unset and only this view
        // shows text.
        if(titleView == null){
            titleView = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            titleView.setLayoutParams(params);
            titleView.setSingleLine();
            titleView.setMaxLines(1);
            // Without a unit argument, this size is in sp.
            titleView.setTextSize(20f);

            TypedValue typedValue = new TypedValue();
            // The theme attribute must point at a color resource, since only its resourceId is
            // passed to getColor.
            getContext().getTheme().resolveAttribute(R.attr.toolbar_title_text_color,typedValue,true);
            titleView.setTextColor(ContextCompat.getColor(getContext(),typedValue.resourceId));
            addView(titleView);
        }
        titleView.setText(title);
    }
}
