/*
 * Shows a 0–100 progress value as five equal segments, each with a text label, all inflated from
 * one layout into this FrameLayout. setProgress stores the value and calls refreshViews, which
 * uses getLevel to find the band holding the value. It fills every segment up to and including
 * that band, highlights only that band's label, and then passes the level to
 * updateProgressOverlay. That method redraws the band's segment as partly filled by resetting it
 * to the default color and laying a separate overlay view over it, sized to the share of the band
 * the value covers.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;

public class DescProgressBar extends FrameLayout {
    private int progress = 0; //进度0-100

    private View currentSegment; //当前分段[0-20]、[21-40]、[41-60]、[61-80]、[81-100]

    private float segmentFraction = 0f; // 当前分段填充值[0-1.0]，即比例

    private int defaultColor = Color.parseColor("#BDBDBD"); // 默认背景色

    private int progressColor = Color.parseColor("#26A69A"); // 进度色

    private View progressOverlay; // 进度覆盖层

    private Drawable textBackground; // 当前标签背景

    private View segmentView1;
    private View segmentView2;
    private View segmentView3;
    private View segmentView4;
    private View segmentView5;
    private TextView labelView1;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelView4;
    private TextView labelView5;

    public DescProgressBar(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public DescProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DescProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only stored, like setProgressColor below; segments and overlay show the new color on the
     * next setProgress call, since neither setter refreshes anything.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        this.progress = progress;
        refreshViews();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    private void initViews(Context context) {
        // Attaching to this view lets the findViewById calls below search the inflated children;
        // all ten views and the label drawable must be set before setProgress, which uses them
        // without null checks.
        LayoutInflater.from(context).inflate(R.layout.view_desc_progress_bar, this, true);
        segmentView1 = findViewById(R.id.view_desc_progress_bar_v_1);
        segmentView2 = findViewById(R.id.view_desc_progress_bar_v_2);
        segmentView3 = findViewById(R.id.view_desc_progress_bar_v_3);
        segmentView4 = findViewById(R.id.view_desc_progress_bar_v_4);
        segmentView5 = findViewById(R.id.view_desc_progress_bar_v_5);
        labelView1 = findViewById(R.id.view_desc_progress_bar_tv_1);
        labelView2 = findViewById(R.id.view_desc_progress_bar_tv_2);
        labelView3 = findViewById(R.id.view_desc_progress_bar_tv_3);
        labelView4 = findViewById(R.id.view_desc_progress_bar_tv_4);
        labelView5 = findViewById(R.id.view_desc_progress_bar_tv_5);
        textBackground = ContextCompat.getDrawable(context, R.drawable.shape_desc_progress_text_bg);
    }

    /**
     * Recolors every segment and label on each call, so a highlight from an earlier progress value
     * is always overwritten.
     */
    private void refreshViews() {
        // Level is the top of the progress's band, or 0 when progress is outside 0–100, which
        // leaves all segments default and no label highlighted; e.g. progress 50 gives level 60,
        // so segments 1–3 get progressColor and 4–5 stay default.
        int level = getLevel();
        // 刷新分段视图背景色
        segmentView1.setBackgroundColor(level >= 20 ? progressColor : defaultColor);
        segmentView2.setBackgroundColor(level >= 40 ? progressColor : defaultColor);
        segmentView3.setBackgroundColor(level >= 60 ? progressColor : defaultColor);
        segmentView4.setBackgroundColor(level >= 80 ? progressColor : defaultColor);
        segmentView5.setBackgroundColor(level >= 100 ? progressColor : defaultColor);
        // 刷新标签视图背景色与文本色
        labelView1.setBackground(level == 20 ? textBackground : null);
        labelView2.setBackground(level == 40 ? textBackground : null);
        labelView3.setBackground(level == 60 ? textBackground : null);
        labelView4.setBackground(level == 80 ? textBackground : null);
        labelView5.setBackground(level == 100 ? textBackground : null);
        // Text colors follow the same rule as the backgrounds above: white only on the level's
        // label, dark gray on the rest.
        labelView1.setTextColor(level == 20 ? Color.WHITE : Color.DKGRAY);
        labelView2.setTextColor(level == 40 ? Color.WHITE : Color.DKGRAY);
        labelView3.setTextColor(level == 60 ? Color.WHITE : Color.DKGRAY);
        labelView4.setTextColor(level == 80 ? Color.WHITE : Color.DKGRAY);
        labelView5.setTextColor(level == 100 ? Color.WHITE : Color.DKGRAY);
        // Must run last, because its posted task overwrites the progressColor just given to the
        // level's segment with defaultColor.
        updateProgressOverlay(level);
    }

    /**
     * 更新进度覆盖层<p>
     * 更新前先将覆盖层移除，再按当前分段的填充比例重新添加
     *
     * @param level 分段级别
     */
    private void updateProgressOverlay(int level) {
        // 移除覆盖层
        if (progressOverlay != null) {
            // Removed up front so a level of 0 leaves no stale overlay; for any other level the
            // same view is re-added in the posted task.
            this.removeView(progressOverlay);
        }
        switch (level) {
            // The fraction is the part of the band covered: progress 50 falls in case 60 and gives
            // (50 - 40) / 20 = 0.5, progress 21 in case 40 gives 0.05, progress 20 gives 1.0, and
            // progress 0 gives 0, an overlay of zero width.
            case 20:
                currentSegment = segmentView1;
                segmentFraction = ((progress - 0) * 1.0f) / 20;
                break;
            case 40:
                currentSegment = segmentView2;
                segmentFraction = ((progress - 20) * 1.0f) / 20;
                break;
            case 60:
                currentSegment = segmentView3;
                segmentFraction = ((progress - 40) * 1.0f) / 20;
                break;
            case 80:
                currentSegment = segmentView4;
                segmentFraction = ((progress - 60) * 1.0f) / 20;
                break;
            case 100:
                currentSegment = segmentView5;
                segmentFraction = ((progress - 80) * 1.0f) / 20;
                break;
            default:
                // Reached only when getLevel returned 0, meaning progress below 0 or above 100.
                currentSegment = null;
                break;
        }
        if (currentSegment == null) {
            return;
        }
        if (progressOverlay == null) {
            // Created once and reused by later calls; it keeps the context of the first segment it
            // covered.
            progressOverlay = new View(currentSegment.getContext());
        }
        // Posted so the segment's size and position are read after layout, when they are no longer
        // 0. The task reads currentSegment, segmentFraction and progressColor when it runs, so
        // several setProgress calls made before it runs all apply the latest values.
        currentSegment.post(new Runnable() {
            @Override
            public void run() {
                if (currentSegment == null) {
                    return;
                }
                // The cast truncates toward zero, e.g. a 97 px segment at 0.5 gives a 48 px
                // overlay.
                int progressOverlayWidth = (int) (currentSegment.getWidth() * segmentFraction);
                int progressOverlayHeight = currentSegment.getHeight();
                LinearLayout.LayoutParams progressOverlayParams = new LinearLayout.LayoutParams(progressOverlayWidth, progressOverlayHeight);
                progressOverlay.setX(currentSegment.getX());
                progressOverlay.setY(currentSegment.getY());
                progressOverlay.setLayoutParams(progressOverlayParams);
                progressOverlay.setBackgroundColor(progressColor);
                // Reset so that only the overlay's width shows as filled, over the rest of the
                // segment in the default color.
                currentSegment.setBackgroundColor(defaultColor);
                // Removing first avoids adding a view that already has a parent, which Android
                // rejects with an exception; it also lets several queued tasks run one after
                // another.
                removeView(progressOverlay);
                addView(progressOverlay);
            }
        });
    }

    /**
     * @return 返回分段级别[0-20]、[21-40]、[41-60]、[61-80]、[81-100]
     */
    private int getLevel() {
        // The first band holds 21 values (0–20) and the others 20 each; the returned top is both
        // the threshold in refreshViews and the switch key in updateProgressOverlay.
        if (progress >= 0 && progress < 21) {
            return 20;
        } else if (progress >= 21 && progress < 41) {
            return 40;
        } else if (progress >= 41 && progress < 61) {
            return 60;
        } else if (progress >= 61 && progress < 81) {
            return 80;
        } else if (progress >= 81 && progress <= 100) {
            return 100;
        } else {
            return 0;
        }
    }
}
