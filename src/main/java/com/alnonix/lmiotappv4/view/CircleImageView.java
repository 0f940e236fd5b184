/*
 * Shows its image center-cropped and clipped to a circle. onMeasure makes the view square and sets
 * the bounds of an offscreen layer. onDraw draws the image into that layer, then paints a mask
 * with a Porter-Duff mode that removes everything outside the circle before the layer is restored
 * onto the canvas. The mask's mode and shape depend on the platform version.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends AppCompatImageView {

    /**
     * Set in onMeasure; it sizes the offscreen layer that onDraw composites.
     */
    private RectF layerBounds = new RectF();
    private Xfermode xfermode;
    private Path clipPath = new Path();
    private Path maskPath = new Path();
    private Paint maskPaint = new Paint();
    /**
     * Set in onSizeChanged; it bounds the rectangle that the newer-platform mask starts from.
     */
    private RectF sizeBounds;


    public CircleImageView(Context context) {
        this(context,null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Up to O_MR1 the circle itself is drawn with DST_IN, which keeps the image pixels under
        // it; later versions draw the area outside the circle with DST_OUT, which erases those
        // pixels. Both leave the same circle.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }

        sizeBounds = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The mask has to act on a separate layer so it clears only the image's own pixels, not
        // what is already drawn behind the view.
        canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        clipPath.reset();
        float halfWidth = getWidth() / 2.0f;
        // Center and radius both use half the width, which matches the height only because
        // onMeasure makes the view square; for example, 200 by 200 gives a circle at (100,100)
        // with radius 100.
        clipPath.addCircle(halfWidth, halfWidth, halfWidth, Path.Direction.CCW);

        maskPaint.setXfermode(xfermode);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(clipPath, maskPaint);
        }else {
            // newer platforms: clear everything outside the circle
            maskPath.reset();
            maskPath.addRect(0,0,(int)sizeBounds.width(),(int)sizeBounds.height(), Path.Direction.CW);
            // The rectangle minus the circle leaves only the corners to erase.
            maskPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(maskPath, maskPaint);
        }
        // Cleared so the paint carries no transfer mode outside this mask step.
        maskPaint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller spec size wins: a 200 by 300 spec becomes 200 by 200.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size,size);
        layerBounds.set(0,0,size,size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeBounds.set(0,0,w,h);
    }
}
