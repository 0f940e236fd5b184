/*
 * A theme picker that hands the chosen style to ThemeUtils, applies it to the running activity
 * without recreating it, and notifies other screens over RxBus. A click maps one of seven swatches
 * to a style and preview color and calls setTheme. It then screenshots the window and fades that
 * image out over the recolored toolbar, status bar and preview. The themeChanging flag blocks
 * further clicks until the fade ends, and a loading indicator is dismissed 3 s later through a
 * delayed post on the preview view.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.bean.rx_msg.ThemeChange;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ThemeUtils;

public class ThemeSettingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private View previewView;
    /**
     * True from a click until the fade ends or no overlay could be made; clicks arriving meanwhile
     * are dropped.
     */
    private boolean themeChanging = false;

    /**
     * Reads the toolbar background and title colors from the current theme, so it must run after
     * setTheme to get the new style. Text children get both colors; image buttons get the title
     * color as tint.
     */
    private void applyToolbarColors() {
        TypedValue background = new TypedValue();
        // resolveRefs is true, so resourceId is the color resource the attribute points to.
        getTheme().resolveAttribute(R.attr.toolbar_background_color, background, true);

        int bg = ContextCompat.getColor(this, background.resourceId);

        TypedValue text = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbar_title_text_color, text, true);

        int textColor = ContextCompat.getColor(this, text.resourceId);

        toolbar.setBackgroundColor(bg);
        int count = toolbar.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setBackgroundColor(bg);
                tv.setTextColor(textColor);
            }
            if (view instanceof ImageButton) {
                ImageButton ib = (ImageButton) view;
                ib.setImageTintList(ColorStateList.valueOf(textColor));
            }
        }
    }

    private void applyStatusBarColor() {
        // setStatusBarColor exists only from Lollipop, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue status = new TypedValue();
            getTheme().resolveAttribute(android.support.design.R.attr.colorPrimaryDark, status, true);
            getWindow().setStatusBarColor(getResources().getColor(status.resourceId));
        }
    }

    // Overlays a screenshot of the old theme and fades it out
    private void animateThemeChange() {
        final View decorView = getWindow().getDecorView();
        // Runs before the toolbar and status bar are recolored, so the screenshot still shows the
        // old theme.
        Bitmap bitmap = captureViewBitmap(decorView);
        // With no screenshot no overlay is added, and themeChanging is reset at once.
        if (decorView instanceof ViewGroup && bitmap != null) {
            final View view = new View(this);
            view.setBackground(new BitmapDrawable(getResources(), bitmap));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            ((ViewGroup) decorView).addView(view, lp);
            ObjectAnimator alphaAnimation = ObjectAnimator
                    .ofFloat(view, View.ALPHA, 1f, 0f);
            // The 2 s fade ends before the 3 s loading dismissal set in onClick.
            alphaAnimation.setDuration(2000);
            alphaAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((ViewGroup) decorView).removeView(view);
                    themeChanging = false;
                }
            });
            alphaAnimation.start();
        } else {
            themeChanging = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (themeChanging) {
            return;
        }
        int viewId = v.getId();
        // These defaults cover swatch 6 and any id not listed.
        int theme = R.style.AppTheme;
        int themeColor = R.color.colorThemeAlnonix;
        if (viewId == R.id.activity_theme_setting_color_1) {
            theme = R.style.AppThemeRed;
            themeColor = R.color.colorThemeRed;
        } else if (viewId == R.id.activity_theme_setting_color_2) {
            theme = R.style.AppThemeOrigin;
            themeColor = R.color.colorThemeOrigin;
        } else if (viewId == R.id.activity_theme_setting_color_3) {
            theme = R.style.AppThemeGray;
            themeColor = R.color.colorThemeGray;
        } else if (viewId == R.id.activity_theme_setting_color_4) {
            theme = R.style.AppThemeGreen;
            themeColor = R.color.colorThemeGreen;
        } else if (viewId == R.id.activity_theme_setting_color_5) {
            theme = R.style.AppThemeCyan;
            themeColor = R.color.colorThemeCyan;
        } else if (viewId == R.id.activity_theme_setting_color_6) {
            // Color 6 keeps the default theme
        } else if (viewId == R.id.activity_theme_setting_color_7) {
            theme = R.style.AppThemePurple;
            themeColor = R.color.colorThemePurple;
        }

        // setTheme must come before the recolor helpers, which read attributes from getTheme().
        // animateThemeChange must come before them too, so its screenshot keeps the old look.
        themeChanging = true;
        ThemeUtils.setTheme(this, theme);
        setTheme(theme);

        animateThemeChange();
        applyToolbarColors();
        applyStatusBarColor();
        previewView.setBackgroundColor(ContextCompat.getColor(this, themeColor));
        showLoading(getString(R.string.theme_setting_changing));
        // Clearing the handler drops an earlier pending dismissal, so the loading stays up for 3 s
        // after the latest change.
        if (previewView.getHandler() != null) {
            previewView.getHandler().removeCallbacksAndMessages(null);
        }
        previewView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 3000);
        // 切换主题后, 发送通知
        RxBus.getInstance().post(new ThemeChange(0));
    }

    @Override
    protected void onDestroy() {
        // Removes the pending dismissal before teardown, so dismissLoading is not run after
        // destruction.
        if (previewView.getHandler() != null) {
            previewView.getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = (Toolbar) findView(R.id.activity_theme_setting_toolbar);
        previewView = findView(R.id.activity_theme_setting_show);
        View themeColor1 = findView(R.id.activity_theme_setting_color_1);
        View themeColor2 = findView(R.id.activity_theme_setting_color_2);
        View themeColor3 = findView(R.id.activity_theme_setting_color_3);
        View themeColor4 = findView(R.id.activity_theme_setting_color_4);
        View themeColor5 = findView(R.id.activity_theme_setting_color_5);
        View themeColor6 = findView(R.id.activity_theme_setting_color_6);
        View themeColor7 = findView(R.id.activity_theme_setting_color_7);

        themeColor1.setOnClickListener(this);
        themeColor2.setOnClickListener(this);
        themeColor3.setOnClickListener(this);
        themeColor4.setOnClickListener(this);
        themeColor5.setOnClickListener(this);
        themeColor6.setOnClickListener(this);
        themeColor7.setOnClickListener(this);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // The preview starts in the current theme's colorPrimary.
        previewView.setBackgroundColor(ContextCompat.getColor(this, typedValue.resourceId));
    }

    /**
     * 获取ActivityView视图截屏
     */
    private Bitmap captureViewBitmap(View view) {
        // The drawing cache is copied with createBitmap before it is recycled, so the returned
        // bitmap stays usable. A null cache returns null, and the caller then adds no overlay.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (null != drawingCache) {
            bitmap = Bitmap.createBitmap(drawingCache);
            drawingCache.recycle();
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting;
    }
}
