/*
 * Lets each compound drawable (left, top, right, bottom) of an AppCompat text view be drawn at a
 * size given in layout attributes rather than its intrinsic size. The attribute constructors read
 * eight pixel sizes once. On every measure pass, measureDrawables sets each drawable's bounds from
 * a configured size where it is nonzero and from the intrinsic size otherwise. It then reapplies
 * the drawables before the text view measures itself.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alnonix.lmiotappv4.R;

public class DrawableTextView extends AppCompatTextView {
    private int drawableLeftHeight;
    private int drawableLeftWidth;
    private int drawableTopHeight;
    private int drawableTopWidth;
    private int drawableRightHeight;
    private int drawableRightWidth;
    private int drawableBottomHeight;
    private int drawableBottomWidth;

    /**
     * With no attributes all eight sizes stay 0, so every drawable keeps its intrinsic size.
     */
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by raw position in the styleable array, each field taking the index
        // shown; an absent attribute yields 0, which chooseSize treats as unset, and the array is
        // recycled once all eight are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawableLeftWidth = typedArray.getDimensionPixelOffset(5, 0);
        drawableLeftHeight = typedArray.getDimensionPixelOffset(4, 0);
        drawableTopWidth = typedArray.getDimensionPixelOffset(7, 0);
        drawableTopHeight = typedArray.getDimensionPixelOffset(6, 0);
        drawableRightWidth = typedArray.getDimensionPixelOffset(3, 0);
        drawableRightHeight = typedArray.getDimensionPixelOffset(2, 0);
        drawableBottomWidth = typedArray.getDimensionPixelOffset(1, 0);
        drawableBottomHeight = typedArray.getDimensionPixelOffset(0, 0);
        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are set first so the superclass measures with the final drawable sizes, which
        // take space beside the text.
        measureDrawables();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureDrawables() {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom in that order, which cases 0 to 3
        // follow; null slots are skipped and passed back as null.
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                switch (i) {
                    case 0:
                        // E.g. a left width of 24 px with no height, on a 48×48 drawable, gives
                        // bounds of 24×48.
                        drawable.setBounds(0, 0, chooseSize(drawableLeftWidth, intrinsicWidth),
                                chooseSize(drawableLeftHeight, intrinsicHeight));
                        break;
                    case 1:
                        drawable.setBounds(0, 0, chooseSize(drawableTopWidth, intrinsicWidth),
                                chooseSize(drawableTopHeight, intrinsicHeight));
                        break;
                    case 2:
                        drawable.setBounds(0, 0, chooseSize(drawableRightWidth, intrinsicWidth),
                                chooseSize(drawableRightHeight, intrinsicHeight));
                        break;
                    case 3:
                        drawable.setBounds(0, 0, chooseSize(drawableBottomWidth, intrinsicWidth),
                                chooseSize(drawableBottomHeight, intrinsicHeight));
                        break;
                    default:
                        break;
                }
            }
        }
        // Reapplied so the view uses the new bounds; setCompoundDrawables, unlike its
        // intrinsic-bounds variant, keeps the bounds just set.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 0 means unset and falls back to the intrinsic size; any other value is used as pixels.
     */
    private int chooseSize(int specSize, int defaultSize) {
        return specSize != 0 ? specSize : defaultSize;
    }
}
